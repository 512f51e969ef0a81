/*
 * Shows the child items of one parent model as rows of a compact grid, with a button column for
 * each row and a separate create button, and keeps those rows in step after edits and deletes.
 * init builds the grid, the columns and the create button. createColumns registers the edit and
 * delete actions before it adds the row button column, so the visibility flags and predicates must
 * be set before init runs. Saving goes through the CRUD services, or, when an add-to-parent
 * callback is set, only attaches the item to the parent model. Every row change is repeated in
 * each linked instance, and the grid must hold a ListDataProvider because the row-update methods
 * cast to it.
 */
package org.seldania.ui.component;

import com.google.common.collect.Sets;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Focusable;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.grid.dataview.GridDataView;
import com.vaadin.flow.component.grid.dataview.GridLazyDataView;
import com.vaadin.flow.component.grid.dataview.GridListDataView;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.data.binder.Setter;
import com.vaadin.flow.data.event.SortEvent;
import com.vaadin.flow.data.provider.BackEndDataProvider;
import com.vaadin.flow.data.provider.DataGenerator;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.HasDataGenerators;
import com.vaadin.flow.data.provider.HasDataView;
import com.vaadin.flow.data.provider.HasLazyDataView;
import com.vaadin.flow.data.provider.HasListDataView;
import com.vaadin.flow.data.provider.InMemoryDataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.selection.MultiSelect;
import com.vaadin.flow.data.selection.MultiSelectionListener;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.Model;
import org.seldania.services.exception.CrudException;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A prototype-scoped bean, so each lookup from the application context yields a separate editor
 * with its own rows, actions and links.
 */
@Component
@Scope("prototype")
public class ModelOneToMany<T extends Model, P extends Model> extends ModelToMany<T, P> {

	private static final long	serialVersionUID	= 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(ModelOneToMany.class);

	/**
	 * The parent whose children are listed here; getNewItem passes it to parentSetter, and
	 * saveDetails passes it to addToParent.
	 */
	private P parentModel;
	/**
	 * Writes the parent into every new item in getNewItem; if it is unset there, the resulting
	 * exception reaches doCreateNew, which reports it.
	 */
	private Setter<T, P> parentSetter;

	/**
	 * Row actions in the order their buttons appear: edit, then delete, then any added through
	 * addAction. The renderer reads this list whenever a row is drawn, so actions added after init
	 * show on rows drawn later.
	 */
	private final List<ModelOneToManyAction<T, P>> actions;
	/**
	 * Read only in createColumns, so this flag and the delete flag below must be set before init
	 * to take effect.
	 */
	private boolean editVisible = true;
	private boolean deleteVisible = true;
	/**
	 * Passed unchanged to the edit action bean when createColumns creates it.
	 */
	private Predicate<T> editVisiblePredicate;
	private Predicate<T> deleteVisiblePredicate;

	/**
	 * Other editors that receive the same row updates and deletes as this one; links go one way
	 * only.
	 */
	private final Set<ModelOneToMany<T, P>> linked;

	/**
	 * Both collections are created here because init, through createColumns, appends to actions.
	 */
	public ModelOneToMany(final CrudLayoutDef<T, T> crudLayoutDef) {
		super(crudLayoutDef);

		this.linked = new HashSet<>();
		this.actions = new ArrayList<>();
	}

	/**
	 * Builds the UI in a separate call rather than in the constructor, because the fields injected
	 * into ModelSelect are filled only after the constructor returns.
	 */
	public void init() {
		this.getContent().addClassName("model-one-to-many");
		this.getContent().setWidth(100, Unit.PERCENTAGE);

		this.getContent().setPadding(false);
		this.getContent().setMargin(false);
		this.getContent().setSpacing(true);

		// setAllRowsVisible makes the grid grow to fit every row instead of scrolling.
		this.modelGrid = this.componentBuilderFactory.createModelGridBuilder(this.crudLayoutDef.getModelClass()).setWidth(100, Unit.PERCENTAGE).setAllRowsVisible(true)
				.addThemeVariants(GridVariant.LUMO_COMPACT, GridVariant.LUMO_ROW_STRIPES).build();
		this.createColumns();

		// createVisible is read once here, so changing it later does not show or hide this button.
		this.createButton = this.componentBuilderFactory.createButtonBuilder()
				.addClassName("to-many-action-button")
				.setIcon(VaadinIcon.PLUS.create())
				.setVisible(this.createVisible)
				.build();
		this.createButton.addClickListener(event -> this.doCreateNew());

		// This layout holds the create button but is not added to the content; callers place it
		// through getButtonsLayout.
		this.buttonsLayout = this.componentBuilderFactory.createHorizontalLayoutBuilder().build();
		this.buttonsLayout.setMargin(false);
		this.buttonsLayout.setPadding(false);
		this.buttonsLayout.add(this.createButton);

		this.getContent().add(this.modelGrid);
	}

	@Override
	protected void createColumns() {
		this.modelGrid.createColumns(this.crudLayoutDef.getColumnDefs());

		// The edit action is added before the delete action, so its button comes first in each
		// row.
		if (this.editVisible) {
			this.actions.add(this.applicationContext.getBean(ModelOneToManyEditAction.class, this, this.editVisiblePredicate));
		}

		if (this.deleteVisible) {
			this.actions.add(this.applicationContext.getBean(ModelOneToManyDeleteAction.class, this, this.deleteVisiblePredicate));
		}

		// Flex grow 0 keeps the button column only as wide as its buttons.
		this.modelGrid.addComponentColumn(item -> this.createActionButtonsLayout(item)).setFlexGrow(0);
	}

	/**
	 * Called by the renderer once per row, so each row gets a fresh layout holding only the
	 * actions whose isVisible accepts that row's item. The field keeps whichever layout was built
	 * last.
	 */
	protected HorizontalLayout createActionButtonsLayout(final T relatedObject) {
		this.actionButtonsLayout = new HorizontalLayout();
		this.actionButtonsLayout.setClassName("to-many-row-action-buttons");
		this.actionButtonsLayout.setSpacing(false);

		this.actions.forEach(each -> {
			if (each.isVisible(relatedObject)) {
				this.actionButtonsLayout.add(each.getComponent(relatedObject));
			}
		});

		return this.actionButtonsLayout;
	}

	@Override
	protected void clearContents() {
	}

	public void addAction(final ModelOneToManyAction<T, P> modelOneToManyAction) {
		this.actions.add(modelOneToManyAction);
	}

	/**
	 * Removes the row from this grid and from every linked grid; it does not call the back end.
	 */
	protected void doDelete(final T targetObject) {
		this.deleteContents(targetObject);
		this.linked.forEach(each -> each.deleteContents(targetObject));
	}

	protected void deleteContents(final T targetObject) {
		// Copies the rows into a HashSet, so matching uses T's equals and hashCode, and rebuilt
		// rows follow hash order rather than their earlier order.
		final Set<T> items = Sets.newHashSet(((ListDataProvider<T>) this.modelGrid.getDataProvider()).getItems());
		// The grid is reset only when a matching row was found; an item that is not listed leaves
		// the grid untouched.
		if (items.remove(targetObject)) {
			this.modelGrid.setItems(new ListDataProvider<T>(items));
		}
	}

	@Override
	protected T getNewItem() throws Exception {
		final T newInstance = super.getNewItem();
		// Sets the parent before the dialog opens, so the new item's form already shows its
		// parent.
		this.parentSetter.accept(newInstance, this.parentModel);

		return newInstance;
	}

	@Override
	protected void saveDetails(final CrudDetailsLayout<T> detailsLayout) {
		T newItem = null;
		final T targetObject = detailsLayout.getTargetObject();
		// Without an add-to-parent callback the item is saved and the returned entity is shown;
		// with one, nothing is sent to the back end and the form's own object is attached to
		// parentModel and shown.
		if (this.addToParent == null) {
			try {
				newItem = (T) this.crudServices.save((BasicModelEntity) targetObject);
				Notification.show(this.messageSource.getMessage("info.action.saved.entity"));
			} catch (final CrudException e) {
				logger.error(e.getMessage(), e);
				// Returns before any row or linked editor changes, so a failed save leaves every
				// grid as it was.
				Notification.show(this.messageSource.getMessage("error.general.save"));
				// Nothing was saved, so the rows stay as they were.
				return;
			}
		} else {
			this.addToParent.accept(targetObject, this.parentModel);
			newItem = targetObject;
		}

		this.saveDetails(newItem);
	}

	@Override
	protected void saveDetails(final T targetObject) {
		// The superclass refreshes detailsLayout if it is set and then calls the updateContents
		// override here; linked editors are updated afterwards.
		super.saveDetails(targetObject);
		this.linked.forEach(each -> each.updateContents(targetObject));
	}

	@Override
	protected void updateContents(final T targetObject) {
		final Set<T> items = Sets.newHashSet(((ListDataProvider<T>) this.modelGrid.getDataProvider()).getItems());
		// Removal comes first because HashSet.add keeps an existing equal element. For a row A and
		// an edited A2 equal to it, remove drops A and add inserts A2, so the grid shows the new
		// values; an item equal to no row is simply added.
		items.remove(targetObject);
		items.add(targetObject);
		this.modelGrid.setItems(new ListDataProvider<T>(items));
	}

	// ----------------------------------------------------
	// Getters and Setters
	// ----------------------------------------------------

	@Override
	public P getParentModel() {
		return this.parentModel;
	}

	public void setParentModel(final P parentModel) {
		this.parentModel = parentModel;
	}

	public BiConsumer<T, P> getAddToParent() {
		return this.addToParent;
	}

	/**
	 * When set, saveDetails skips the CRUD services and only calls this with the item and
	 * parentModel.
	 */
	public void setAddToParent(final BiConsumer<T, P> addToParent) {
		this.addToParent = addToParent;
	}

	public Setter<T, P> getParentSetter() {
		return this.parentSetter;
	}

	public void setParentSetter(final Setter<T, P> parentSetter) {
		this.parentSetter = parentSetter;
	}

	public HorizontalLayout getButtonsLayout() {
		return this.buttonsLayout;
	}

	/**
	 * To keep two editors in step both ways, each must be added to the other.
	 */
	public void addLinked(final ModelOneToMany<T, P> linked) {
		this.linked.add(linked);
	}

	public Predicate<T> getEditVisiblePredicate() {
		return this.editVisiblePredicate;
	}

	public void setEditVisiblePredicate(final Predicate<T> editVisiblePredicate) {
		this.editVisiblePredicate = editVisiblePredicate;
	}

	public Predicate<T> getDeleteVisiblePredicate() {
		return this.deleteVisiblePredicate;
	}

	public void setDeleteVisiblePredicate(final Predicate<T> deleteVisiblePredicate) {
		this.deleteVisiblePredicate = deleteVisiblePredicate;
	}

	@Override
	public GridLazyDataView<T> setItems(final BackEndDataProvider<T, Void> dataProvider) {
		// The row-update methods cast the grid's provider to ListDataProvider, so after a back-end
		// or generic provider is set through these overloads they fail with a ClassCastException.
		return this.modelGrid.setItems(dataProvider);
	}

	@Override
	public GridLazyDataView<T> getLazyDataView() {
		return this.modelGrid.getLazyDataView();
	}

	@Override
	public GridDataView<T> setItems(final DataProvider<T, Void> dataProvider) {
		return this.modelGrid.setItems(dataProvider);
	}

	@Override
	public GridDataView<T> setItems(final InMemoryDataProvider<T> dataProvider) {
		return this.modelGrid.setItems(dataProvider);
	}

	@Override
	public GridDataView<T> getGenericDataView() {
		return null;
	}

	@Override
	public GridListDataView<T> setItems(final ListDataProvider<T> dataProvider) {
		return this.modelGrid.setItems(dataProvider);
	}

	@Override
	public GridListDataView<T> getListDataView() {
		return null;
	}

	@Override
	public Registration addDataGenerator(final DataGenerator<T> generator) {
		return this.modelGrid.addDataGenerator(generator);
	}

	@Override
	public Registration addSortListener(final ComponentEventListener<SortEvent<ModelToMany<T, P>, GridSortOrder<T>>> listener) {
		return null;
	}

	@Override
	public Registration addSelectionListener(final MultiSelectionListener<ModelGrid<T>, T> listener) {
		return null;
	}

	// ----------------------------------------------------
	// Implementation of Multiselect<ModelGrid<T>, T>
	// Selection updates are not implemented right now.
	// ----------------------------------------------------

	@Override
	public void setValue(final Set<T> value) {
		// Treats the value as the full set of rows rather than as a selection and replaces
		// whatever the grid showed.
		this.modelGrid.setItems(new ListDataProvider<T>(value));
	}

	@Override
	public Set<T> getSelectedItems() {
		// Returns a new set holding every row, so changing it does not change the grid.
		return Sets.newHashSet(((ListDataProvider<T>) this.modelGrid.getDataProvider()).getItems());
	}

	@Override
	public void updateSelection(final Set<T> addedItems, final Set<T> removedItems) {
	}

	public DataProvider<T, ?> getDataProvider() {
		return this.modelGrid.getDataProvider();
	}

	public boolean isEditVisible() { return editVisible; }

	/**
	 * Like setDeleteVisible, has no effect once init has built the columns.
	 */
	public void setEditVisible(boolean editVisible) { this.editVisible = editVisible; }

	public boolean isDeleteVisible() { return deleteVisible; }

	public void setDeleteVisible(boolean deleteVisible) { this.deleteVisible = deleteVisible; }

	@Override
	public Registration addValueChangeListener(
			HasValue.ValueChangeListener<? super AbstractField.ComponentValueChangeEvent<ModelGrid<T>, Set<T>>> listener) {
		return null;
	}
}
