/*
 * Trash-button row action that asks for confirmation, then deletes the related object, first
 * through the CRUD services and then through the owning ModelOneToMany. Each click builds a fresh
 * confirmation dialog whose captions come from the localized message service; only the yes button
 * triggers deletion.
 */
package org.seldania.ui.component;

import com.google.common.collect.Lists;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.VaadinIcon;

import java.util.function.Predicate;

import org.claspina.confirmdialog.ButtonOption;
import org.claspina.confirmdialog.ConfirmDialog;
import org.seldania.model.entity.Model;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes each request for this bean yield a new instance, so each keeps its own
 * ModelOneToMany and predicate.
 */
@org.springframework.stereotype.Component
@Scope(value = "prototype")
@SuppressWarnings("serial")
public class ModelOneToManyDeleteAction<T extends Model, P extends Model> extends ModelOneToManyAction<T, P> {

	@Autowired
	protected CrudServices crudServices;

	@Autowired
	protected LocalizedMessageService messageSource;

	public ModelOneToManyDeleteAction(final ModelOneToMany<T, P> modelOneToMany) {
		super(modelOneToMany);
	}

	public ModelOneToManyDeleteAction(final ModelOneToMany<T, P> modelOneToMany, final Predicate<T> visiblePredicate) {
		super(modelOneToMany, visiblePredicate);
	}

	@Override
    protected com.vaadin.flow.component.Component getComponent(final T relatedObject) {
        final Button deleteButton = this.componentBuilderFactory.createButtonBuilder()
                .addClassName("to-many-row-action-button")
                .setIcon(VaadinIcon.TRASH.create())
                .build();

        // The dialog is built anew on each click, bound to the object this button was made for.
        deleteButton.addClickListener(event -> {
            this.getDeleteMessageBox(relatedObject).open();
        });

        return deleteButton;
    }

	private ConfirmDialog getDeleteMessageBox(final T targetObject) {
		return ConfirmDialog.createQuestion().withCaption(this.messageSource.getMessage("dialog.delete.caption"))
				.withMessage(this.messageSource.getMessage("dialog.delete.message"))
				.withYesButton(() -> {
					this.doDelete(targetObject);
					}, ButtonOption.caption(this.messageSource.getMessage("dialog.yes")))
				.withNoButton(ButtonOption.caption(this.messageSource.getMessage("dialog.no")));
	}
    
    /**
     * The stored record is deleted first, so the owner's doDelete runs only if the service call
     * returns without throwing.
     */
    protected void doDelete(final T targetObject) {
        this.crudServices.delete(Lists.newArrayList(targetObject));
    	this.modelOneToMany.doDelete(targetObject);
    }

}
