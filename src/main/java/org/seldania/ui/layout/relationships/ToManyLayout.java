/*
 * Base Vaadin layout that shows the objects on the many side of a relationship in a multi-select
 * grid, backed by a list that subclasses change through dialogs and removal actions. Spring calls
 * afterPropertiesSet, which runs init to build the grid and buttons bar and then calls the
 * subclass hooks defineColumnsGrid and initView. updateFields loads the related objects from a
 * target entity and clears the changes flag. Each add, edit or removal sets the flag again, and
 * hasChanges reports it, so callers know whether to call updateTargetObject.
 */
package org.seldania.ui.layout.relationships;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.ListDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.seldania.model.entity.BasicModelEntity;
import org.seldania.services.DatasourceServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class ToManyLayout<M extends BasicModelEntity<?>, R extends BasicModelEntity<?>> extends VerticalLayout implements InitializingBean {

	private static final long serialVersionUID = 9103952090119429065L;
	
	@Autowired
	protected LocalizedMessageService messageSource;
	
	@Autowired
	protected DatasourceServices datasourceService;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;
	
	protected M targetObject;

	protected Grid<R> relatedObjectsGrid;
	protected HorizontalLayout buttonsLayout;

	protected List<R> relatedObjectsList = new ArrayList<>();
	/**
	 * The provider wraps this very list, so changes made to relatedObjectsList show in the grid
	 * once refreshAll is called.
	 */
	protected ListDataProvider<R> relatedObjectsDataProvider = new ListDataProvider<>(this.relatedObjectsList);
	
	/**
	 * Set by adds, edits and removals, and reset only in updateFields.
	 */
	protected boolean changesToPersist;

	/**
	 * @return the relatedObjectsList
	 */
	public List<R> getRelatedObjectsList() {
		return this.relatedObjectsList;
	}

	/**
	 * @param relatedObjectsList the relatedObjectsList to set
	 */
	public void setRelatedObjectsList(List<R> relatedObjectsList) {
		// The grid is used here, so this must not be called before init has built it.
		this.relatedObjectsList = relatedObjectsList;
		// The grid shows the new list through a provider of its own.
		this.relatedObjectsDataProvider = new ListDataProvider<>(this.relatedObjectsList);
		this.relatedObjectsGrid.setDataProvider(this.relatedObjectsDataProvider);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		init();		
	}

	protected void init() {
		this.setWidth(100, Unit.PERCENTAGE);
		this.setMargin(false);
		this.setPadding(false);
		this.setSpacing(true);
		
		this.relatedObjectsGrid = componentBuilderFactory.createGridBuilder()
				.setWidth(100, Unit.PERCENTAGE)
				.setSelectionMode(Grid.SelectionMode.MULTI)
				.build();
		this.relatedObjectsGrid.addThemeVariants(GridVariant.LUMO_COMPACT, GridVariant.LUMO_ROW_STRIPES);
		this.relatedObjectsDataProvider.addDataProviderListener(listener -> {
			if (this.relatedObjectsList.isEmpty()) {
			}
		});
		this.relatedObjectsGrid.setDataProvider(this.relatedObjectsDataProvider);
		
		this.defineColumnsGrid();
		
		this.buttonsLayout = componentBuilderFactory.createHorizontalLayoutBuilder().build();
		this.buttonsLayout.setMargin(false);
		this.buttonsLayout.setPadding(false);
		this.buttonsLayout.setSpacing(false);

		this.add(this.relatedObjectsGrid);
		this.add(this.buttonsLayout);
		
		this.setHorizontalComponentAlignment(Alignment.CENTER, this.buttonsLayout);
		initView();
	}
	
	// Hook for subclasses to adjust the view once the layout has been built.
	protected void initView() {
	}	
	
	protected void removeRelationshipButtonAction(final Collection<R> relatedObjects) {
		if (relatedObjects.isEmpty()) {
			Notification.show(this.messageSource.getMessage("general.emptySelection"));
		} else {
			// removeAll matches by equals, so every entry equal to a removed object goes,
			// duplicates included.
			this.relatedObjectsList.removeAll(relatedObjects);
			this.relatedObjectsDataProvider.refreshAll();
			this.changesToPersist = true;
		}
	}
	
	protected void launchNewPopupWindow(final R relatedObject) {
		EnhancedDialog dialog = new EnhancedDialog();
		dialog.setHeader(this.getPopupWindowTitle());
		dialog.setModal(true);
		dialog.setCloseOnEsc(false);
		// Escape and outside clicks are turned off, so the dialog closes only through its content.
		dialog.setCloseOnOutsideClick(false);
		
		dialog.setContent(this.getRelatedObjectCreationLayout(relatedObject, dialog));
	    
		// Receives the same instance the form edited, so edits show when the grid refreshes. The
		// form closes the dialog itself, which fires no close action, so the closing is listened to.
		dialog.addOpenedChangeListener(close -> {
			if (!close.isOpened()) {
				this.updateFromNewLayout(relatedObject);
			}
		});
		
		dialog.open();
	}
	
	protected String getPopupWindowTitle() {
		return ".";
	}
	
	protected R initializeRelatedObject() {
		throw new RuntimeException("You must implement this method in the subclass");
	}
	
    protected Component getRelatedObjectCreationLayout(final R relatedObject, final EnhancedDialog parentDialog) {
		throw new RuntimeException("You must implement this method in the subclass");
	}

	protected void updateFromNewLayout(final R relatedObject) {
		// The contains check keeps an edited object from being added twice, while a new one from
		// initializeRelatedObject is appended. This runs on any close, even one without saving, so
		// the changes flag is still set.
		if (!this.relatedObjectsList.contains(relatedObject)) {
			this.relatedObjectsList.add(relatedObject);
		}
		this.refreshAll();
		this.changesToPersist = true;
	}
	
	public void refreshAll() {
		this.relatedObjectsDataProvider.refreshAll();
	}

	protected abstract void defineColumnsGrid();
	
	protected void removeButtonAction() {
		// Passes the grid's multi-selection, so an empty selection shows a notification instead of
		// removing anything.
		this.removeRelationshipButtonAction(this.relatedObjectsGrid.getSelectedItems());
	}
	
	protected void openNewTab() {
		throw new RuntimeException("not implemented yet");
	}

	/**
	 * Abstract method to be redefined in subclasses. Must implement the update of the target object properties 
	 * that are fields of the ToManyLayout.
	 */
	public abstract void updateTargetObject();
	
	/**
	 * Updates all the fields in this layout from the entity. 
	 * @param targetObject
	 */
	public void updateFields(final M targetObject) {
		// The list is cleared in place rather than replaced, so the data provider keeps wrapping
		// the same list.
		this.relatedObjectsList.clear();
		this.changesToPersist = false;
		this.targetObject = targetObject;
		// With a null target or a null result from getRelatedObjects, the grid ends up empty.
		if (this.targetObject != null && this.getRelatedObjects() != null) {
			this.relatedObjectsList.addAll(this.getRelatedObjects());
		}
		this.refreshAll();
	}
	
	protected abstract List<R> getRelatedObjects();

	public boolean hasChanges() {
		return this.changesToPersist;
	}

}
