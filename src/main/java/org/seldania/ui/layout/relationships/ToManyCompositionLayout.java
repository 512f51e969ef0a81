/*
 * Extends the to-many grid so related objects can be created, edited and deleted in place. An add
 * button opens the creation dialog for a fresh object, a delete button removes the grid selection,
 * and each row gets its own edit and delete icons. Every edit goes through the parent's popup
 * dialog and removal method, both of which mark the layout as having changes to persist.
 */
package org.seldania.ui.layout.relationships;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.Collections;

import org.seldania.model.entity.BasicModelEntity;

public abstract class ToManyCompositionLayout<M extends BasicModelEntity<?>, R extends BasicModelEntity<?>>extends ToManyLayout<M,R> {

	private static final long serialVersionUID = 1L;
	
	protected Button addNewButton;
	protected Button removeButton;
	protected Button addNewInTabButton;

	
	@Override
	protected void init(){
		// The parent builds the grid and buttons bar first, so both exist before columns and
		// buttons are added to them here.
		super.init();
		
		// Flex grow 0 keeps the action column at its own width.
		this.relatedObjectsGrid.addComponentColumn(relatedObject -> this.createActionButtonsLayout(relatedObject))
			.setFlexGrow(0);
		
		this.addNewButton = componentBuilderFactory.createButtonBuilder()
				.setLabelId("action.add")
				.build();
		// initializeRelatedObject throws in the base class, so a subclass must override it for
		// this button to work.
		this.addNewButton.addClickListener(e -> this.launchNewPopupWindow(this.initializeRelatedObject()));
		
		this.removeButton = componentBuilderFactory.createButtonBuilder()
				.setLabelId("action.delete")
				.build();
		this.removeButton.addClickListener(e -> this.removeButtonAction());
		
		// Created hidden, so it appears only if a subclass makes it visible.
		this.addNewInTabButton = componentBuilderFactory.createButtonBuilder()
				.setLabelId("action.add")
				.setVisible(false)
				.build();
		this.addNewInTabButton.addClickListener(e -> this.openNewTab());

		buttonsLayout.add(addNewButton, removeButton, addNewInTabButton);
	}
	
	
	protected HorizontalLayout createActionButtonsLayout(final R relatedObject) {
		Button editButton = this.componentBuilderFactory.createButtonBuilder()
				.addClassName("to-many-action-button")
				.setIcon(VaadinIcon.EDIT.create())
				.build();
		
		// The row's own instance is edited, so when the dialog closes it is already in the list
		// and the grid is only refreshed.
		editButton.addClickListener(e -> this.launchNewPopupWindow(relatedObject));
		
		Button deleteButton = this.componentBuilderFactory.createButtonBuilder()
				.addClassName("to-many-action-button")
				.setIcon(VaadinIcon.TRASH.create())
				.build();
		// Wrapping the row in a one-element list reuses the shared removal path; that list is
		// never empty, so the empty-selection notice cannot show here.
		deleteButton.addClickListener(e -> this.removeRelationshipButtonAction(Collections.singletonList(relatedObject)));
		
		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.setClassName("to-many-action-buttons");
		buttonsLayout.setSpacing(false);
		buttonsLayout.add(editButton, deleteButton);
		
		return buttonsLayout;
	}

}
