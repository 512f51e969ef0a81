/*
 * Shows the child records of a one-to-many relation in a grid and keeps that grid in step with
 * edits. Rows sit in a ListDataProvider that is rebuilt from a fresh set on every add, delete or
 * setValue, and each row gets a cell of components from the actions list. Adding runs the
 * addToParent callback against the current parent, then refreshes this grid and every linked
 * instance. Deleting refreshes this grid and the linked ones and notifies deleteListener. init
 * must run after componentBuilderFactory is set and after setDeleteVisible, since it builds the
 * grid from both.
 */
package org.seldania.ui.component;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Focusable;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridMultiSelectionModel;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.grid.dataview.GridDataView;
import com.vaadin.flow.component.grid.dataview.GridLazyDataView;
import com.vaadin.flow.component.grid.dataview.GridListDataView;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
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
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.seldania.model.entity.Model;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.springframework.util.CollectionUtils;

/**
 * MODEL is the row type shown in the grid and PARENT_MODEL the owner type passed to the
 * addToParent callback.
 */
public abstract class ModelToMany<MODEL extends Model, PARENT_MODEL extends Model> extends ModelSelect<MODEL>
        implements HasStyle, HasSize, MultiSelect<ModelGrid<MODEL>, MODEL>, Focusable<ModelToMany<MODEL, PARENT_MODEL>>,
        SortEvent.SortNotifier<ModelToMany<MODEL, PARENT_MODEL>, GridSortOrder<MODEL>>, HasTheme, HasDataGenerators<MODEL>,
        HasListDataView<MODEL, GridListDataView<MODEL>>, HasDataView<MODEL, Void, GridDataView<MODEL>>,
        HasLazyDataView<MODEL, Void, GridLazyDataView<MODEL>> {

    /**
     * Read on every getParentModel call, so adds use the parent current at that moment rather than
     * one captured at setup; if it stays null, the parent is null.
     */
    protected Supplier<PARENT_MODEL> parentModelSupplier;
    /**
     * Called once per added item with the current parent before the grids refresh; when null,
     * addItems only refreshes the grids.
     */
    protected BiConsumer<MODEL, PARENT_MODEL> addToParent;
    protected BiConsumer<MODEL, PARENT_MODEL> deleteFromParent;
    protected ModelGrid<MODEL> modelGrid;
    protected HorizontalLayout buttonsLayout;
    protected HorizontalLayout actionButtonsLayout;
    /**
     * Row actions in display order; each row shows only those whose isVisible accepts that row's
     * item.
     */
    protected final List<ModelToManyAction<MODEL, PARENT_MODEL>> actions;
    /**
     * Read by init to pick the grid's selection mode, so changing it after init does not switch
     * the mode.
     */
    private boolean deleteVisible = true;
    private Predicate<MODEL> deleteVisiblePredicate;
    protected Consumer<Collection<MODEL>> deleteValidator;
    protected Consumer<Collection<MODEL>> deleteListener;
    /**
     * Other instances that mirror this one's adds and deletes; being a HashSet, adding the same
     * instance twice keeps one entry.
     */
    private final Set<ModelToMany<MODEL, PARENT_MODEL>> linked;

    /**
     * Only stores the layout definition and creates empty collections; the grid and buttons exist
     * only once init runs, so grid-based methods need init first.
     */
    public ModelToMany(CrudLayoutDef<?, MODEL> crudLayoutDef) {
        this.crudLayoutDef = crudLayoutDef;
        this.linked = new HashSet<>();
        this.actions = new ArrayList<>();
    }

    public void init() {
        this.getContent().setWidth(100f, Unit.PERCENTAGE);
        this.getContent().setPadding(false);
        this.getContent().setMargin(false);
        this.getContent().setSpacing(true);

        //// Creates the main grid
        this.modelGrid = this.componentBuilderFactory.createModelGridBuilder(crudLayoutDef.getModelClass())
                .setWidth(100f, Unit.PERCENTAGE)
                .setAllRowsVisible(true)
                .addThemeVariants(GridVariant.LUMO_COMPACT, GridVariant.LUMO_ROW_STRIPES)
                .build();
        // With delete enabled the grid allows multi-select with a select-all checkbox; otherwise
        // only one row can be selected.
        if (this.isDeleteVisible()) {
            this.modelGrid.setSelectionMode(Grid.SelectionMode.MULTI);
            ((GridMultiSelectionModel<?>) this.modelGrid.getSelectionModel())
                    .setSelectAllCheckboxVisibility(GridMultiSelectionModel.SelectAllCheckboxVisibility.VISIBLE);
        } else {
            this.modelGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        }

        // Columns are created before the button row is built; the content receives only the grid,
        // and the button row is reached through getButtonsLayout.
        this.createColumns();
        this.initializeButtonsLayout();

        this.getContent().add(this.modelGrid);
    }

    /**
     * Builds a gap-free horizontal row and fills it with whatever createButtons returns, so an
     * override of createButtons changes the row's contents.
     */
    protected void initializeButtonsLayout() {
        // Container
        this.buttonsLayout = this.componentBuilderFactory.createHorizontalLayoutBuilder().build();
        this.buttonsLayout.setMargin(false);
        this.buttonsLayout.setPadding(false);
        this.buttonsLayout.setSpacing(false);

        // Fill
        this.createButtons().forEach(each -> this.buttonsLayout.add(each));
    }

    /******************
     * Buttons
     ******************/

    protected List<Component> createButtons() {
        // createButton and createVisible come from the superclass; the button's initial visibility
        // follows createVisible as it stands when the buttons are built.
        this.createButton = this.componentBuilderFactory.createButtonBuilder().addClassName("to-many-action-button")
                .setIcon(VaadinIcon.PLUS.create()).setVisible(this.createVisible).build();
        this.createButton.addClickListener(event -> this.doCreateNew());
        // Returns a mutable list, so an override can append further buttons to the super result.
        return Lists.newArrayList(this.createButton);
    }

    /******************
     * Columns
     ******************/

    protected void createColumns() {
        // Data columns come from the layout definition; the action column is added last and does
        // not grow, so it stays as narrow as its buttons.
        this.modelGrid.createColumns(this.crudLayoutDef.getColumnDefs());

        this.modelGrid.addComponentColumn(item -> this.createActionButtonsLayout(item))
                .setFlexGrow(0);
    }

    /**
     * Runs once per rendered row through the component column. The field is overwritten on each
     * call, so it refers only to the layout of the most recently rendered row.
     */
    protected HorizontalLayout createActionButtonsLayout(MODEL relatedObject) {
        this.actionButtonsLayout = new HorizontalLayout();

        this.actionButtonsLayout.setClassName("to-many-row-action-buttons");
        this.actionButtonsLayout.setSpacing(false);
        // Visibility is decided per item: with two actions where only the first accepts item A,
        // A's cell shows one component.
        this.actions.forEach(each -> {
            if (each.isVisible(relatedObject))
                this.actionButtonsLayout.add(each.getComponent(relatedObject));
        });
        return this.actionButtonsLayout;
    }

    /********************************
     * Action: Delete
     ********************************/
    protected void doDelete(MODEL item) {
        // Wraps the single item so single-row and bulk deletes share one path.
        this.doDelete(Lists.newArrayList(item));
    }

    /**
     * Linked instances get deleteContents, not doDelete, so a change travels one level out and two
     * instances linked to each other do not call back into one another.
     */
    protected void doDelete(List<MODEL> items) {
        this.deleteContents(items);
        this.linked.forEach(each -> each.deleteContents(items));
    }

    protected void deleteContents(Collection<MODEL> deletedItems) {
        // Copies the current rows into a new set so removal does not touch the provider's own
        // collection; assumes the grid holds a ListDataProvider, as setValue and the add and
        // delete paths install.
        final Set<MODEL> items = Sets.newHashSet(((ListDataProvider<MODEL>) this.modelGrid.getDataProvider()).getItems());
        // The grid is rebuilt only if something was removed or no rows remain: rows {A, B} minus
        // [B] give {A} and a refresh, while rows {A} minus [C] leave the grid as it was.
        if (items.removeAll(deletedItems) || CollectionUtils.isEmpty(items)) {
            this.modelGrid.setItems(new ListDataProvider<MODEL>(items));
        }
        // The listener hears about every delete request, including items that were not in this
        // grid.
        if (this.deleteListener != null) {
            this.deleteListener.accept(deletedItems);
        }
    }

    /********************************
     * Action: Add
     ********************************/

    @Override
    protected void updateContents(Set<MODEL> items) {
        final Set<MODEL> currentItems = Sets.newHashSet(((ListDataProvider<MODEL>) this.modelGrid.getDataProvider()).getItems());

        // Removing before adding lets the passed objects replace equal ones already shown, since
        // adding an equal element to a HashSet keeps the old one; rows {A-old} plus {A-new, B}
        // become {A-new, B}.
        currentItems.removeAll(items);
        currentItems.addAll(items);
        this.modelGrid.setItems(new ListDataProvider<MODEL>(currentItems));
    }

    @Override
    public void addItem(MODEL newItem) {
        // Wraps the single item into a set so it takes the same path as bulk adds.
        this.addItems(Sets.newHashSet(newItem));
    }

    @Override
    public void addItems(Set<MODEL> newItems) {
        // The parent is fetched from the supplier once per item; the callback runs only here,
        // because linked instances receive updateContents, not addItems.
        if (this.addToParent != null) {
            newItems.forEach(each -> this.addToParent.accept(each, this.getParentModel()));
        }
        this.updateContents(newItems);
        this.linked.forEach(each -> each.updateContents(newItems));
    }

    /**
     * Overrides the inherited hook with no action, so the grid keeps its rows when the hook is
     * called.
     */
    @Override
    protected void clearContents() {
        // Do nothing
    }

    /********************************
     * Accessors
     ********************************/

    public PARENT_MODEL getParentModel() {
        // Returns null both when no supplier is set and when the supplier yields null.
        return Optional.ofNullable(this.parentModelSupplier)
                .map(o -> o.get())
                .orElse(null);
    }

    public Supplier<PARENT_MODEL> getParentModelSupplier() {
        return this.parentModelSupplier;
    }

    public void setParentModelSupplier(Supplier<PARENT_MODEL> parentModelSupplier) {
        this.parentModelSupplier = parentModelSupplier;
    }

    public BiConsumer<MODEL, PARENT_MODEL> getAddToParent() {
        return this.addToParent;
    }

    public void setAddToParent(BiConsumer<MODEL, PARENT_MODEL> addToParent) {
        this.addToParent = addToParent;
    }

    public BiConsumer<MODEL, PARENT_MODEL> getDeleteFromParent() {
        return this.deleteFromParent;
    }

    public void setDeleteFromParent(BiConsumer<MODEL, PARENT_MODEL> deleteFromParent) {
        this.deleteFromParent = deleteFromParent;
    }

    public HorizontalLayout getButtonsLayout() {
        return this.buttonsLayout;
    }

    /**
     * Registers a one-way mirror: this instance pushes its changes to the one given, which pushes
     * back only if addLinked is also called on it.
     */
    public void addLinked(ModelToMany<MODEL, PARENT_MODEL> linked) {
        this.linked.add(linked);
    }

    public Predicate<MODEL> getDeleteVisiblePredicate() {
        return this.deleteVisiblePredicate;
    }

    public void setDeleteVisiblePredicate(Predicate<MODEL> deleteVisiblePredicate) {
        this.deleteVisiblePredicate = deleteVisiblePredicate;
    }

    /**
     * Passes the provider straight to the grid; afterwards the casts in deleteContents,
     * updateContents and getSelectedItems need it to be a ListDataProvider.
     */
    @Override
    public GridLazyDataView<MODEL> setItems(BackEndDataProvider<MODEL, Void> dataProvider) {
        return this.modelGrid.setItems(dataProvider);
    }

    @Override
    public GridLazyDataView<MODEL> getLazyDataView() {
        return this.modelGrid.getLazyDataView();
    }

    @Override
    public GridDataView<MODEL> setItems(DataProvider<MODEL, Void> dataProvider) {
        return this.modelGrid.setItems(dataProvider);
    }

    @Override
    public GridDataView<MODEL> setItems(InMemoryDataProvider<MODEL> dataProvider) {
        return this.modelGrid.setItems(dataProvider);
    }

    @Override
    public GridDataView<MODEL> getGenericDataView() {
        return null;
    }

    @Override
    public GridListDataView<MODEL> setItems(ListDataProvider<MODEL> dataProvider) {
        return this.modelGrid.setItems(dataProvider);
    }

    @Override
    public GridListDataView<MODEL> getListDataView() {
        return null;
    }

    @Override
    public Registration addDataGenerator(DataGenerator<MODEL> generator) {
        return this.modelGrid.addDataGenerator(generator);
    }

    @Override
    public Registration addSortListener(
            ComponentEventListener<SortEvent<ModelToMany<MODEL, PARENT_MODEL>, GridSortOrder<MODEL>>> listener) {
        return null;
    }

    @Override
    public void setValue(Set<MODEL> value) {
        // Replaces all rows with the given set; the grid's checkbox selection plays no part in the
        // value.
        this.modelGrid.setItems(new ListDataProvider<MODEL>(value));
    }

    @Override
    public Set<MODEL> getSelectedItems() {
        // Returns every row in the grid as a new set, not only the checked rows, matching what
        // setValue stores.
        return Sets.newHashSet(((ListDataProvider<MODEL>) this.modelGrid.getDataProvider()).getItems());
    }

    public DataProvider<MODEL, ?> getDataProvider() {
        return this.modelGrid.getDataProvider();
    }

    public boolean isDeleteVisible() {
        return this.deleteVisible;
    }

    /**
     * Must be called before init to affect the grid's selection mode.
     */
    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    public Consumer<Collection<MODEL>> getDeleteValidator() {
        return this.deleteValidator;
    }

    public void setDeleteValidator(Consumer<Collection<MODEL>> deleteValidator) {
        this.deleteValidator = deleteValidator;
    }

    public Consumer<Collection<MODEL>> getDeleteListener() {
        return this.deleteListener;
    }

    public void setDeleteListener(Consumer<Collection<MODEL>> deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public Registration addValueChangeListener(
            HasValue.ValueChangeListener<? super AbstractField.ComponentValueChangeEvent<ModelGrid<MODEL>, Set<MODEL>>> listener) {
        return null;
    }

    @Override
    public void updateSelection(Set<MODEL> addedItems, Set<MODEL> removedItems) {
    }

    @Override
    public Registration addSelectionListener(MultiSelectionListener<ModelGrid<MODEL>, MODEL> listener) {
        return null;
    }
}
