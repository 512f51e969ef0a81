package org.seldania.ui.components;

import com.google.common.collect.Lists;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.VaadinIcon;

import java.util.function.Predicate;

import org.claspina.confirmdialog.ButtonOption;
import org.claspina.confirmdialog.ConfirmDialog;
import org.seldania.model.entity.Model;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope: each ModelOneToMany gets its own instance, built through getBean with
 * constructor arguments.
 */
@Component
@Scope("prototype")
public class ModelOneToManyDeleteAction <T extends Model, P extends Model> extends ModelOneToManyAction<T, P> {

    @Autowired
    protected CrudServices                      crudServices;

    @Autowired
    protected LocalizedMessageService           messageSource;

    public ModelOneToManyDeleteAction(final ModelOneToMany<T, P> modelOneToMany) {
        super(modelOneToMany);
    }

    public ModelOneToManyDeleteAction(final ModelOneToMany<T, P> modelOneToMany, final Predicate<T> visiblePredicate) {
        super(modelOneToMany, visiblePredicate);
    }

    @Override
    protected com.vaadin.flow.component.Component getComponent(final T relatedObject) {
        Button deleteButton = this.componentBuilderFactory.createButtonBuilder()
                .addClassName("to-many-row-action-button")
                .setIcon(VaadinIcon.TRASH.create()).build();
        // The confirmation dialog is built on click, not when the row is rendered.
        deleteButton.addClickListener(event -> this.getDeleteMessageBox(relatedObject).open());

        return deleteButton;
    }

    private ConfirmDialog getDeleteMessageBox(final T targetObject) {
        // Deletion happens only on yes. The no button just closes the dialog.
        return ConfirmDialog.createQuestion()
                .withCaption(this.messageSource.getMessage("dialog.delete.caption"))
                .withMessage(this.messageSource.getMessage("dialog.delete.message"))
                .withYesButton(() -> this.doDelete(targetObject), ButtonOption.caption(this.messageSource.getMessage("dialog.yes")))
                .withNoButton(ButtonOption.caption(this.messageSource.getMessage("dialog.no")));
    }

    protected void doDelete(final T targetObject) {
        // The backend delete runs first. If it throws, the grids keep the row.
        this.crudServices.delete(Lists.newArrayList(targetObject));
        this.modelOneToMany.doDelete(targetObject);
    }
}
