/*
 * Builds grid columns from a list of column definitions and applies their initial sort in one
 * pass. Spring creates the grid as a prototype bean and injects the message service, which turns
 * caption keys into headers. createColumns adds the columns in list order, collecting the sort
 * directions along the way, and sorts once at the end.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.data.provider.SortDirection;

import java.util.ArrayList;
import java.util.List;

import org.seldania.model.BasicModel;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.layout.crud.CrudLayoutColumnDef;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ModelGrid<T extends BasicModel<?>> extends Grid<T> {

    @Autowired
    protected LocalizedMessageService messageSource;

    private static final long serialVersionUID = -8418406135307527518L;

    /**
     * Each call adds more columns and does not remove existing ones, so calling it twice repeats
     * them.
     */
    public void createColumns(List<CrudLayoutColumnDef<T, ?>> columnDefs) {
        final List<GridSortOrder<T>> order = new ArrayList<>();

        for (final CrudLayoutColumnDef<T, ?> eachColumnDef : columnDefs) {
            Column<T> column;
            // A renderer takes precedence over a value provider, so a definition that has both is
            // shown through its renderer.
            if (eachColumnDef.getRenderer() != null) {
                column = this.addColumn(eachColumnDef.getRenderer());
            } else {
                column = this.addColumn(eachColumnDef.getValueProvider());
            }

            // A caption supplier takes precedence; only without one is the caption used as a
            // message key.
            if (eachColumnDef.getCaptionSupplier() != null) {
                column.setHeader(eachColumnDef.getCaptionSupplier().get());
            } else {
                column.setHeader(this.messageSource.getMessage(eachColumnDef.getCaption()));
            }
            // An id sets both id and key. Sort properties are applied only when there is no id.
            if (eachColumnDef.getId() != null) {
                column.setId(eachColumnDef.getId());
                column.setKey(eachColumnDef.getId());
            } else if (eachColumnDef.getSortProperties() != null && eachColumnDef.getSortProperties().length > 0) {
                column.setSortProperty(eachColumnDef.getSortProperties());
            }
            // Ascending is checked first, so a definition marked both ways sorts ascending.
            if (eachColumnDef.isOrderAsc()) {
                order.add(new GridSortOrder<>(column, SortDirection.ASCENDING));
            } else if (eachColumnDef.isOrderDesc()) {
                order.add(new GridSortOrder<>(column, SortDirection.DESCENDING));
            }
            if (eachColumnDef.getComparator() != null) {
                column.setComparator(eachColumnDef.getComparator());
            }

            column.setTextAlign(eachColumnDef.getTextAlign());
            if (eachColumnDef.getFlexGrow() != null) {
                column.setFlexGrow(eachColumnDef.getFlexGrow());
            }
        }

        // The sort keeps list order, and the first marked column has the highest priority. For
        // example, A ascending, B unmarked and C descending give [A ascending, C descending].
        if (!order.isEmpty()) {
            this.sort(order);
        }
    }


}
