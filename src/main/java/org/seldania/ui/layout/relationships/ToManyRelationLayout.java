/*
 * Extends the to-many grid for links to objects that already exist. A link button opens a search
 * dialog whose chosen results are appended to the list, and an unlink button removes the grid
 * selection. The search layout receives this layout through setToManyLayout and calls back
 * updateFromSearchLayout or closeSearchWindow. searchDialog holds the open dialog until one of
 * those calls closes it.
 */
package org.seldania.ui.layout.relationships;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;

import java.util.List;

import org.seldania.model.entity.BasicModelEntity;

public abstract class ToManyRelationLayout<M extends BasicModelEntity<?>, R extends BasicModelEntity<?>> extends ToManyLayout<M,R> {

	private static final long serialVersionUID = 1L;

	protected Button addRelationshipButton;
	protected Button removeRelationshipButton;

	protected EnhancedDialog searchDialog; 
	
	@Override
	protected void init(){
		super.init();
		
		// Unlink is enabled only while at least one row is selected, which matches its initial
		// disabled state.
		this.relatedObjectsGrid.addSelectionListener(e -> this.removeRelationshipButton.setEnabled(e.getAllSelectedItems().size() > 0));
		
		this.addRelationshipButton = componentBuilderFactory.createButtonBuilder()
				.setLabelId("action.linkMore")
				.build();
		this.addRelationshipButton.addClickListener(e -> this.launchSearchWindow());
		
		this.removeRelationshipButton = componentBuilderFactory.createButtonBuilder()
				.setLabelId("action.unlink")
				.setEnabled(false)
				.build();
		this.removeRelationshipButton.addClickListener(e -> this.removeRelationshipButtonAction(this.relatedObjectsGrid.getSelectedItems()));

		this.buttonsLayout.add(this.addRelationshipButton, this.removeRelationshipButton);
	}
	
	protected abstract ToManySearchLayout<R,?> getManyToManySearchLayout();
	
	protected void launchSearchWindow() {
		ToManySearchLayout<R,?> manyToManySearchLayout = this.getManyToManySearchLayout();
		manyToManySearchLayout.setToManyLayout(this);
		// Earlier results are cleared before showing, in case the same search layout instance is
		// returned again.
		manyToManySearchLayout.cleanSearchResults();
		
		manyToManySearchLayout.setSizeUndefined();
		manyToManySearchLayout.setWidth(50, Unit.PERCENTAGE);
		this.searchDialog = new EnhancedDialog();
		this.searchDialog.setHeader(this.messageSource.getMessage("action.linkMore"));
		this.searchDialog.setContent(manyToManySearchLayout);
		searchDialog.setWidth(50, Unit.PERCENTAGE);
		this.searchDialog.open();
	}
	
	public void closeSearchWindow() {
		if (this.searchDialog != null) {
			this.searchDialog.close();
			// Clearing the field makes a second call do nothing.
			this.searchDialog = null;
		}
	}
	
	/**
	 * Method to return the search items to add. Called from the ToManySearchLayout button in which this
	 * layout has been launched.
	 * @param searchedElements
	 */
	public void updateFromSearchLayout(final List<R> searchedElements) {
		// addAll appends the results without checking for entries already in the list.
		this.relatedObjectsList.addAll(searchedElements);
		this.refreshAll();
		this.closeSearchWindow();
		this.changesToPersist = true;
	}
}
