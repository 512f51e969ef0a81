package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.splitlayout.SplitLayout;

import java.util.Optional;

/**
 * Toolbar on top, then search, table and details side by side in split layouts, sharing the width
 * by percentage. It keeps no state, since one config serves every layout of a definition.
 */
public class CrudTableLayoutVerticalConfig extends CrudTableLayoutConfig {

    @Override
    public void initialize(final CrudTableLayout<?, ?, ?> crudTableLayout) {
        crudTableLayout.add(crudTableLayout.getToolBar());

        final SplitLayout tableDetailsLayout = new SplitLayout();
        tableDetailsLayout.setSizeFull();
        tableDetailsLayout.addToPrimary(crudTableLayout.getTableWrapper());
        Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(tableDetailsLayout::addToSecondary);

        // Nested split: search as primary, the table split as secondary.
        if (crudTableLayout.getSearchLayout() != null) {
            final SplitLayout searchContentsLayout = new SplitLayout();
            searchContentsLayout.setSizeFull();
            searchContentsLayout.addToPrimary(crudTableLayout.getSearchLayout());
            searchContentsLayout.addToSecondary(tableDetailsLayout);
            crudTableLayout.addAndExpand(searchContentsLayout);
        } else {
            crudTableLayout.addAndExpand(tableDetailsLayout);
        }

        this.applyDefaultTo(crudTableLayout);
    }

    @Override
    public void applyDefaultTo(final CrudTableLayout<?, ?, ?> crudTableLayout) {
        // Search wins over details, as in the horizontal config.
        final boolean searchVisible = crudTableLayout.isSearchVisible();
        final boolean detailsVisible = !searchVisible && crudTableLayout.isDetailsVisible();
        Optional.ofNullable(crudTableLayout.getSearchLayout()).ifPresent(o -> this.setWidth(o, searchVisible ? 30 : 0, searchVisible));
        Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> this.setWidth(o, detailsVisible ? 60 : 0, detailsVisible));
        crudTableLayout.getTableWrapper().setWidth(detailsVisible ? 40 : 100, Unit.PERCENTAGE);
    }

    @Override
    public void applyMaximizedDetailsTo(final CrudTableLayout<?, ?, ?> crudTableLayout) {
        // The table is hidden meanwhile, so the details take the whole split.
        Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> this.setWidth(o, 100, false));
    }

    /**
     * The split that holds the part shows its splitter only while both of its sides are in use.
     */
    private void setWidth(final HasSize part, final float width, final boolean splitterVisible) {
        part.setWidth(width, Unit.PERCENTAGE);
        part.getElement().getParent().getClassList().set("hide-splitter", !splitterVisible);
    }

}
