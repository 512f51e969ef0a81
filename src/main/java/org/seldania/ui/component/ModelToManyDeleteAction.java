/*
 * Provides a trash button for each grid row that asks for confirmation before removing that row's
 * item. Each click builds a new confirmation dialog with localized texts, and only its confirm
 * button leads to ModelToMany.doDelete, which removes the item from that grid and its linked ones.
 * As a prototype-scoped bean, each lookup yields a new action bound to the ModelToMany passed to
 * its constructor.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.icon.VaadinIcon;

import java.util.function.Predicate;

import org.seldania.model.entity.Model;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelToManyDeleteAction<T extends Model, P extends Model> extends ModelToManyAction<T, P> {

    @Autowired
    protected CrudServices crudServices;

    @Autowired
    protected LocalizedMessageService messageSource;

    public ModelToManyDeleteAction(ModelToMany<T, P> modelToMany) {
        super(modelToMany);
    }

    public ModelToManyDeleteAction(ModelToMany<T, P> modelToMany, Predicate<T> visiblePredicate) {
        super(modelToMany, visiblePredicate);
    }

    @Override
    protected com.vaadin.flow.component.Component getComponent(T relatedObject) {
        final Button deleteButton = this.componentBuilderFactory.createButtonBuilder().addClassName("to-many-row-action-button")
                .setIcon(VaadinIcon.TRASH.create()).build();
        // The dialog is built per click around the item captured for this row, so it always
        // targets the row the button belongs to.
        deleteButton.addClickListener(event -> this.getDeleteMessageBox(relatedObject).open());
        return deleteButton;
    }

    private ConfirmDialog getDeleteMessageBox(T targetObject) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setHeader(this.messageSource.getMessage("dialog.delete.caption"));
        dialog.setText(this.messageSource.getMessage("dialog.delete.message"));
        dialog.setCancelable(true);
        dialog.setCancelText(this.messageSource.getMessage("dialog.no"));
        dialog.setConfirmText(this.messageSource.getMessage("dialog.yes"));
        // No listener is attached to cancel, so declining leaves the rows unchanged.
        dialog.addConfirmListener(event -> this.doDelete(targetObject));

        return dialog;
    }

    protected void doDelete(T targetObject) {
        this.modelToMany.doDelete(targetObject);
    }
}
