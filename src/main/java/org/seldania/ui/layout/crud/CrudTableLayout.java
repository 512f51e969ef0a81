/*
 * Builds a Vaadin CRUD screen from a CrudLayoutDef: a toolbar with add, delete and search buttons
 * and an optional count, a grid of model items, and optional details and search panels fetched as
 * Spring beans. Spring injects the collaborators and then calls afterPropertiesSet, which runs
 * init to create the toolbar, the table, the details panel and the search panel, and then the
 * config's initialize. Toolbar clicks, grid row clicks and the details cancel button all go
 * through attemptLostFocusDetails, so unsaved edits in a visible details panel ask for
 * confirmation before the action runs. The show, hide, maximize and restore methods switch the
 * visibility of the toolbar, the table wrapper, the search panel and the details panel, and each
 * leaves the final arrangement to the CrudTableLayoutConfig. The grid's data provider is swapped
 * between the default, a search-based and an empty provider, and refreshAll reloads it after
 * deletes, saves and searches.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridMultiSelectionModel;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.grid.ItemClickEvent;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.exception.CrudException;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.ModelGrid;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.CollectionUtils;

/**
 * Vaadin's themeFor applies the second stylesheet inside the vaadin-split-layout component's
 * shadow DOM rather than to the page.
 */
@CssImport.Container({
        @CssImport(value = "./styles/crud-table-layout.css"),
        @CssImport(value = "./styles/vaadin-split-layout.css", themeFor = "vaadin-split-layout")
})
public abstract class CrudTableLayout<BASIC_MODEL extends BasicModel<ID_TYPE>, ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> extends VerticalLayout implements InitializingBean {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CrudTableLayout.class);

    // Spring fills these after the constructor has run, so they are still null there; this is why
    // building happens in afterPropertiesSet and not in the constructor.
    @Autowired
    protected ApplicationContext applicationContext;
    @Autowired
    protected RepositoryManager repositoryManager;
    @Autowired
    protected SeldaniaComponentBuilderFactory componentBuilderFactory;
    @Autowired
    protected LocalizedMessageService messageSource;
    @Autowired
    protected CrudServices crudServices;
    @Autowired
    protected CrudManager crudManager;

    protected HorizontalLayout toolBar;
    protected ModelGrid<BASIC_MODEL> table;
    protected VerticalLayout tableWrapper;
    // Stays null when the definition names no search layout class; isSearchVisible then returns
    // false.
    protected CrudSearchLayout<? extends SearchSpecification> searchLayout;
    // Stays null when the definition names no details layout class; attemptLostFocusDetails and
    // isDetailsVisible both accept that.
    protected CrudLayout<?> detailsLayout;
    protected List<Button> toolBarButtons;
    protected Button addButton;
    protected Button deleteButton;
    protected Button searchButton;
    protected CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef;
    protected CrudTableLayoutConfig tableLayoutConfig;
    // Fixed once in init from isMaximized; every later opening of the details panel starts in this
    // mode.
    private CrudDetailsLayout.LayoutMode initialDetailsMode;
    // Created only when counting is enabled; the count bar itself is always created, and is empty
    // when counting is off.
    private Span countText;
    private HorizontalLayout countBar;
    // Holds the action buttons; with JustifyContentMode.BETWEEN the toolbar pushes this group and
    // the count bar to opposite ends.
    protected HorizontalLayout buttonsLayout;

    /*
     * constructor
     */
    public CrudTableLayout(CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef) {
        // Only the definition is stored here; no components exist until init runs.
        super();
        this.crudLayoutDef = crudLayoutDef;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Called by Spring once the autowired fields are set, which init needs for its builders,
        // messages and beans.
        this.init(this.crudLayoutDef);
    }

    /*
     * main initialization
     */

    public void init(CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef) {
        // The definition is stored again because init is public and receives its own definition
        // argument.
        this.crudLayoutDef = crudLayoutDef;
        this.tableLayoutConfig = this.crudLayoutDef.getTableLayoutConfig();

        if (crudLayoutDef.isMaximized()) {
            this.initialDetailsMode = CrudDetailsLayout.LayoutMode.MAXIMIZED;
        } else {
            this.initialDetailsMode = CrudDetailsLayout.LayoutMode.NORMAL;
        }

        this.addClassName("crud-table-layout");
        this.setSizeFull();
        this.setMargin(false);
        this.setSpacing(false);

        // The toolbar's click lambdas read this.detailsLayout only when clicked, so they see the
        // details panel even though it is created afterwards.
        this.addToolBar();
        this.addTable();
        this.addDetailsLayout();
        this.addSearchLayout();
        // Runs last so the config receives a layout whose toolbar, table wrapper, details panel
        // and search panel already exist.
        this.tableLayoutConfig.initialize(this);
    }

    /*
     * tool bar
     */
    protected void addToolBar() {
        // The returned toolbar is discarded; the layout reaches it through this.toolBar.
        this.createToolBar();
    }

    private HorizontalLayout createCountBar() {
        this.countBar = new HorizontalLayout();
        // When counting is off, the bar stays empty, so the toolbar still gets its second child.
        if (this.crudLayoutDef.isCountEnabled()) {
            this.countText = this.componentBuilderFactory.createSpanBuilder()
                    .setText(this.crudLayoutDef.getCount())
                    .build();

            this.countBar.add(this.countText);
        }
        return this.countBar;
    }

    /*
     * table
     */

    protected void addTable() {
        // The grid sits in its own unpadded wrapper so that maximizing and cancelling the details
        // panel can hide or show it as one unit.
        this.tableWrapper = new VerticalLayout();
        this.tableWrapper.setPadding(false);
        this.tableWrapper.add(this.createTable());
    }

    /*
     * details
     */
    protected void addDetailsLayout() {
        // Without a details class nothing is created; createTable and createToolBar test the same
        // condition, so rows then open nothing and no add button appears.
        if (this.crudLayoutDef.getDetailsLayoutClass() != null) {
            // The panel is fetched from the Spring context by class, so it comes with its own
            // injected fields.
            this.detailsLayout = this.applicationContext.getBean(this.crudLayoutDef.getDetailsLayoutClass());
            this.detailsLayout.setClassName("details");

            // por defecto, el componente quedará oculto
            this.detailsLayout.setVisible(false);

            // Only CrudBasicModelLayout panels get the definition and the OK, cancel and maximize
            // handlers here; other CrudLayout types get none.
            if (CrudBasicModelLayout.class.isAssignableFrom(this.crudLayoutDef.getDetailsLayoutClass())) {
                @SuppressWarnings("unchecked")
                CrudBasicModelLayout<BasicModel<?>> crudBasicModelLayout = (CrudBasicModelLayout<BasicModel<?>>) this.detailsLayout;
                crudBasicModelLayout.setCrudLayoutDef(this.crudLayoutDef);

                // OK saves right away, with no confirmation.
                crudBasicModelLayout.setOkHandler(layout -> {
                    this.saveDetails(layout);
                });
                crudBasicModelLayout.setCancelHandler(layout -> {
                    // Cancel asks first when the form has unsaved changes and only then hides it
                    // through cancelDetails.
                    this.attemptLostFocusDetails(layout, () -> this.cancelDetails(this.detailsLayout));
                });
                crudBasicModelLayout.setMaximizeRestoreHandler(mode -> {
                    this.maximizeRestoreDetails(mode);
                });
            }
        }
    }

    /*
     * search
     */

    protected void addSearchLayout() {
        // Without a search class no search panel is created, and createToolBar adds no search
        // button.
        if (this.crudLayoutDef.getSearchLayoutClass() != null) {
            // crea el componente
            this.searchLayout = this.applicationContext.getBean(this.crudLayoutDef.getSearchLayoutClass());
            this.searchLayout.setClassName("search");

            // search object - especificación de la búsqueda
            SearchSpecification searchSpecification = this.crudLayoutDef.getSearchSpecification();

            // A target is set before initialize only when the definition supplies a specification.
            if (searchSpecification != null) {
                this.searchLayout.setTargetObject(searchSpecification);
            }

            this.searchLayout.initialize();
            // Apply swaps the grid's provider for a search-based one; close hides the panel and
            // falls back to the default provider.
            this.searchLayout.setApplyHandler(layout -> this.applySearch(layout));
            this.searchLayout.setCloseHandler(layout -> {
                this.closeSearch(layout);
            });
            this.searchLayout.setCloseButtonVisible(this.crudLayoutDef.isSearchLayoutCloseable());

            // por defecto, el componente quedará oculto
            this.searchLayout.setVisible(false);
        }
    }

    /*
     * ToolBar - añade barra superior con los botones indicados
     */

    protected HorizontalLayout createToolBar() {
        this.toolBar = new HorizontalLayout();
        this.toolBar.setJustifyContentMode(JustifyContentMode.BETWEEN);
        this.toolBar.setAlignItems(Alignment.CENTER);
        // The toolbar takes 90% of the layout's width.
        this.toolBar.setWidth(90, Unit.PERCENTAGE);

        this.buttonsLayout = new HorizontalLayout();

        this.toolBar.setClassName("tool-bar");

        // A new item needs a form to be edited in, so the add button also requires a details
        // class.
        if (this.crudLayoutDef.isAddEnabled() && this.crudLayoutDef.getDetailsLayoutClass() != null) {
            this.addButton = this.componentBuilderFactory.createButtonBuilder()
                    .setText(this.messageSource.getMessage("action.add"))
                    .build();
            this.addButton.addClickListener(e -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doAdd()));
            this.buttonsLayout.add(this.addButton);
        }
        // This goes through the overridable hook, while createTable reads
        // crudLayoutDef.isRemoveEnabled directly for the selection mode, so an override changes
        // only the button.
        if (this.isRemoveEnabled()) {
            this.deleteButton = this.componentBuilderFactory.createButtonBuilder()
                    .setText(this.messageSource.getMessage("action.delete"))
                    .build();
            this.deleteButton.addClickListener(e -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doConfirmDelete()));
            this.buttonsLayout.add(this.deleteButton);
        }
        // The search button needs both the flag and a search layout class.
        if (this.isSearchEnabled() && this.crudLayoutDef.getSearchLayoutClass() != null) {
            this.searchButton = this.componentBuilderFactory.createButtonBuilder()
                    .setText(this.messageSource.getMessage("action.search"))
                    .build();
            this.searchButton.addClickListener(e -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doSearch()));
            this.buttonsLayout.add(this.searchButton);
        }

        this.toolBar.add(this.buttonsLayout);
        this.toolBar.add(this.createCountBar());

        return this.toolBar;
    }

    // Overridable hooks that default to the definition's flags.
    protected boolean isRemoveEnabled() {
        return this.crudLayoutDef.isRemoveEnabled();
    }

    protected boolean isSearchEnabled() {
        return this.crudLayoutDef.isSearchEnabled();
    }

    protected boolean isImportEnabled() {
        return this.crudLayoutDef.isImportEnabled();
    }

    protected boolean isExportEnabled() {
        return this.crudLayoutDef.isExportEnabled();
    }

    // The selection is counted when the dialog is built; the localized message is used as a format
    // string with that count as its only argument, so three checked rows pass 3.
    protected ConfirmDialog getRemoveMessageBox() {
        Collection<BASIC_MODEL> selectedItems = this.table.getSelectedItems();

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setHeader(this.messageSource.getMessage("dialog.delete.caption"));
        dialog.setText(String.format(this.messageSource.getMessage("dialog.delete.message"), selectedItems.size()));
        dialog.setCancelable(true);
        dialog.setCancelText(this.messageSource.getMessage("dialog.no"));
        dialog.setConfirmText(this.messageSource.getMessage("dialog.yes"));
        // On confirm, doRemove reads the grid's selection again at that moment.
        dialog.addConfirmListener(e -> this.doRemove());
        return dialog;
    }

    /*
     * table
     */

    protected ModelGrid<BASIC_MODEL> createTable() {
        this.table = this.componentBuilderFactory.createModelGridBuilder(this.crudLayoutDef.getModelClass()).build();
        this.table.addThemeVariants(GridVariant.LUMO_COMPACT, GridVariant.LUMO_ROW_STRIPES);

        // Multi-selection with a visible select-all checkbox lets several rows be deleted at once;
        // otherwise a single row can be selected.
        if (this.crudLayoutDef.isRemoveEnabled()) {
            this.table.setSelectionMode(Grid.SelectionMode.MULTI);
            ((GridMultiSelectionModel<BASIC_MODEL>) this.table.getSelectionModel()).setSelectAllCheckboxVisibility(GridMultiSelectionModel.SelectAllCheckboxVisibility.VISIBLE);
        } else {
            this.table.setSelectionMode(Grid.SelectionMode.SINGLE);
        }

        if (this.crudLayoutDef.getGridClassNameGenerator() != null) {
            this.table.setClassNameGenerator(this.crudLayoutDef.getGridClassNameGenerator());
        }

        if (this.crudLayoutDef.getDetailsLayoutClass() != null) {
            // Row clicks open the details only when a details class exists, and they too ask
            // before discarding unsaved edits.
            this.table.addItemClickListener(e -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doOpen(e)));
        }

        this.table.createColumns(this.crudLayoutDef.getColumnDefs());
        DataProvider<BASIC_MODEL, Void> dataProvider = this.getDefaultDataProvider();
        this.table.setItems(dataProvider);

        return this.table;
    }

    protected DataProvider<BASIC_MODEL, Void> getDefaultDataProvider() {
        DataProvider<BASIC_MODEL, Void> dataProvider = null;

        try {
            // With emptyWithoutFilter the grid stays empty until a search puts in its own
            // provider; otherwise the definition's specification, if any, filters the rows.
            if (this.crudLayoutDef.isEmptyWithoutFilter()) {
                dataProvider = this.getEmptyDataProvider();
            } else {
                if (this.crudLayoutDef.getSearchSpecification() != null) {
                    dataProvider = this.crudManager.getDataProvider(this.crudLayoutDef.getEntityClass(), this.crudLayoutDef.getModelClass(), this.crudLayoutDef.getSearchSpecification(),
                            this.crudLayoutDef.isCountOnEntity());
                } else {
                    dataProvider = this.crudManager.getDataProvider(this.crudLayoutDef.getEntityClass(), this.crudLayoutDef.getModelClass(), this.crudLayoutDef.isCountOnEntity());
                }
            }
        } catch (CrudException e) {
            logger.error(e.getMessage(), e);
            // The notification shows the class name of the cause, or of the CrudException itself
            // when it has no cause. The grid takes no null provider, so it then shows no rows.
            this.showErrorNotification(Optional.ofNullable(e.getCause()).orElse(e).getClass().getName());
            dataProvider = this.getEmptyDataProvider();
        }

        return dataProvider;
    }

    protected DataProvider<BASIC_MODEL, Void> getEmptyDataProvider() {
        // Fetch returns an empty stream and count returns 0, so the grid shows no rows.
        return DataProvider.fromCallbacks(
                q -> new ArrayList<BASIC_MODEL>().stream(),
                q -> 0);
    }

    @Override
    public void onAttach(AttachEvent attachEvent) {
        // This runs on every attach, so with showSearchOnStart the search panel opens again each
        // time the layout is attached.
        super.onAttach(attachEvent);

        if (this.crudLayoutDef.getSearchLayoutClass() != null && this.crudLayoutDef.isSearchEnabled() && this.crudLayoutDef.isShowSearchOnStart()) {
            // A visible details panel takes precedence, so the search does not replace it.
            if (this.detailsLayout == null || !this.detailsLayout.isVisible()) {
                this.doSearch();
            }
        }
    }

    // The new entity comes from its class's no-arg constructor; any failure, such as a class
    // without an accessible no-arg constructor, is logged and shown as the generic add error.
    protected void doAdd() {
        try {
            ENTITY item = this.getNewItem();
            this.detailsLayout.updateFields(item);
            this.showDetailsLayout();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            this.showErrorNotification(this.messageSource.getMessage("error.general.add"));
        }
    }

    protected void doConfirmDelete() {
        // CollectionUtils.isEmpty also treats null as empty, so the warning shows and no dialog
        // opens.
        if (CollectionUtils.isEmpty(this.table.getSelectedItems())) {
            Notification.show(this.messageSource.getMessage("warning.selection.empty"));
        } else {
            this.getRemoveMessageBox().open();
        }
    }

    protected void doRemove() {
        Collection<BASIC_MODEL> selectedItems = this.table.getSelectedItems();

        try {
            this.crudServices.delete(selectedItems, this.crudLayoutDef.getEntityClass());

            // Rows are deselected right after the delete, so removed items do not stay selected.
            this.table.deselectAll();

            // If the item open in the details panel was among those deleted, the panel is closed;
            // contains compares by equals against the panel's target object.
            if (this.detailsLayout != null && selectedItems.contains(this.detailsLayout.getTargetObject())) {
                this.cancelDetails(this.detailsLayout);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            this.showErrorNotification(this.messageSource.getMessage("error.general.remove"));
        }

        // The grid reloads even after a failed delete, so it shows whatever the store now holds.
        this.refreshAll();
    }

    protected void doSearch() {
        try {
            // The search fields are refreshed from the panel's target before the panel becomes
            // visible.
            this.searchLayout.updateFields();
            this.showSearchLayout();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            this.showErrorNotification(this.messageSource.getMessage("error.general.search"));
        }
    }

    // The error notification has a cancel button that closes it.
    protected void showErrorNotification(String message) {
        Notification notification = new Notification();
        notification.addThemeVariants(NotificationVariant.LUMO_ERROR);

        Span label = new Span(message);
        Button cancelButton = new Button(this.messageSource.getMessage("action.cancel"), e -> notification.close());
        cancelButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
        notification.add(label, cancelButton);
        notification.open();
    }

    /*
     * open details
     */

    public void openDetails(ID_TYPE id) {
        // The entity is loaded again from the repository by id and not taken from the grid row; an
        // entity class without a repository becomes a CrudException.
        try {
            BasicModelEntityRepository<ENTITY, ID_TYPE> entityRepository = this.repositoryManager.getRepository(this.crudLayoutDef.getEntityClass());
            ENTITY entity = entityRepository.findById(id);
            this.doOpen(entity);
        } catch (RepositoryForClassNotDefinedException e) {
            throw new CrudException(e);
        }
    }

    protected void doOpen(ItemClickEvent<BASIC_MODEL> event) {
        // A click that reports no column opens nothing.
        if (event.getColumn() != null) {
            // The clicked row becomes the only selection before its details load.
            this.table.deselectAll();
            BASIC_MODEL item = event.getItem();
            this.table.select(item);
            this.openDetails(item.getId());
        }
    }

    protected void doOpen(ENTITY entity) {
        // The entity passes through getDetailsItem, which returns it unchanged unless a subclass
        // overrides it.
        this.detailsLayout.updateFields(this.getDetailsItem(entity));
        this.showDetailsLayout();
    }

    protected Object getDetailsItem(BasicModel<?> item) {
        return item;
    }

    // The buttons exist only when their flags allowed them, hence the null checks.
    protected void setWritePermissions(boolean hasWritePermission) {
        if (this.addButton != null) {
            this.addButton.setVisible(hasWritePermission);
        }
        if (this.deleteButton != null) {
            this.deleteButton.setVisible(hasWritePermission);
        }
    }

    protected void saveDetails(CrudBasicModelLayout<?> detailsLayout) {
        ENTITY savedItem = null;

        try {
            // On success, the form is reloaded with the entity returned by the save, not with the
            // object that was sent.
            savedItem = this.saveTargetObject();
            Notification.show(this.messageSource.getMessage("info.action.saved.entity"));
        } catch (CrudException e) {
            logger.error(e.getMessage(), e);
            this.showErrorNotification(this.messageSource.getMessage("error.general.save"));
            // Nothing was saved, so the form keeps what was typed and the rows stay as they were.
            return;
        }

        detailsLayout.updateFields(savedItem);

        // The selection is kept before deselectAll so it can be selected again once the refreshed
        // rows are in place; items match by equality.
        Set<BASIC_MODEL> selectedItems = this.table.getSelectedItems();
        this.table.deselectAll();
        this.refreshAll();
        selectedItems.forEach(each -> this.table.select(each));

    }

    @SuppressWarnings("unchecked")
    protected ENTITY saveTargetObject() {
        // The details target is cast to an entity for the save, and the result is cast back to
        // ENTITY.
        return (ENTITY) this.crudServices.save((BasicModelEntity<?>) this.detailsLayout.getTargetObject());
    }

    // The action runs at once when there is no details panel, when it is hidden, or when it has no
    // changes; otherwise it runs only if the user confirms, and choosing no leaves everything as
    // it was.
    protected void attemptLostFocusDetails(CrudLayout<?> detailsLayout, Runnable action) {
        if (detailsLayout == null || !this.isDetailsVisible() || !detailsLayout.hasChanges()) {
            action.run();
        } else {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setHeader(this.messageSource.getMessage("dialog.close"));
            dialog.setText(this.messageSource.getMessage("dialog.areyousure.close"));
            dialog.setCancelable(true);
            dialog.setCancelText(this.messageSource.getMessage("dialog.no"));
            dialog.setConfirmText(this.messageSource.getMessage("dialog.yes"));
            dialog.addConfirmListener(e -> action.run());
            dialog.open();
        }
    }

    // Toolbar and table are forced visible here because hideDetailsLayout does not undo a
    // maximize.
    protected void cancelDetails(CrudLayout<?> detailsLayout) {
        this.hideDetailsLayout();
        this.toolBar.setVisible(true);
        this.tableWrapper.setVisible(true);

        // closeSearch clears the target, so after a closed search the panel is not reopened here.
        if (this.searchLayout != null && this.searchLayout.getTargetObject() != null) {
            this.showSearchLayout();
        }

        this.tableLayoutConfig.applyDefaultTo(this);
    }

    protected void maximizeRestoreDetails(CrudDetailsLayout.LayoutMode mode) {
        if (mode == CrudDetailsLayout.LayoutMode.MAXIMIZED) {
            this.maximizeDetailsLayout();
        } else {
            this.restoreDetailsLayout();
        }
    }

    protected void applySearch(CrudSearchLayout<?> searchLayout) {
        // The target is read from the panel that fired the handler.
        SearchSpecification searchSpecification = searchLayout.getTargetObject();

        try {
            this.table.setItems(this.crudManager.getDataProvider(this.crudLayoutDef.getEntityClass(), this.crudLayoutDef.getModelClass(), searchSpecification, this.crudLayoutDef.isCountOnEntity()));
        } catch (CrudException e) {
            // On failure the grid keeps its previous provider, and the refresh below still runs.
            this.showErrorNotification(Optional.ofNullable(e.getCause()).orElse(e).getClass().getName());
        }
        this.refreshAll();
    }

    // Clearing the target keeps cancelDetails from reopening the panel; the default provider may
    // itself be the empty one under emptyWithoutFilter.
    protected void closeSearch(CrudSearchLayout<?> searchLayout) {
        this.hideSearchLayout();
        this.searchLayout.setTargetObject(null);
        this.table.setItems(this.getDefaultDataProvider());
    }

    // Opening the panel hides the details panel; with a search object, its fields are filled in
    // and the panel is asked to apply it at once.
    public <S> void showSearchLayout(S searchObject) {
        if (this.searchLayout != null) {
            if (!this.isSearchVisible()) {
                this.hideDetailsLayout();
                this.searchLayout.setVisible(true);
                this.tableLayoutConfig.applyDefaultTo(this);
            }

            if (searchObject != null) {
                this.searchLayout.updateFields(searchObject);
                this.searchLayout.doApply();
            }
        }
    }

    protected void showSearchLayout() {
        this.showSearchLayout(null);
    }

    protected void hideSearchLayout() {
        if (this.isSearchVisible() && this.searchLayout != null) {
            this.searchLayout.setVisible(false);
            this.tableLayoutConfig.applyDefaultTo(this);
        }
    }

    protected void showDetailsLayout() {
        // The panels exclude each other, so search is hidden first; details that are already
        // visible keep their current mode when another item is loaded into them.
        if (!this.isDetailsVisible() && this.detailsLayout != null) {
            this.hideSearchLayout();
            this.detailsLayout.setVisible(true);
            if (this.initialDetailsMode == CrudDetailsLayout.LayoutMode.MAXIMIZED) {
                this.maximizeDetailsLayout();
            } else {
                this.restoreDetailsLayout();
            }
        }
    }

    protected void hideDetailsLayout() {
        // Toolbar and table visibility are left as they are; cancelDetails restores them.
        if (this.isDetailsVisible() && this.detailsLayout != null) {
            this.detailsLayout.setVisible(false);
            this.tableLayoutConfig.applyDefaultTo(this);
        }
    }

    protected void maximizeDetailsLayout() {
        // The toolbar, the grid wrapper and any open search panel are hidden, so the details panel
        // is the only part left.
        this.toolBar.setVisible(false);
        this.tableWrapper.setVisible(false);
        if (this.isSearchVisible()) {
            this.searchLayout.setVisible(false);
        }
        this.tableLayoutConfig.applyMaximizedDetailsTo(this);
    }

    protected void restoreDetailsLayout() {
        this.toolBar.setVisible(true);
        this.tableWrapper.setVisible(true);
        // Search stays hidden while details are shown; Optional covers layouts that have no search
        // panel.
        Optional.ofNullable(searchLayout).ifPresent(obj -> obj.setVisible(false));
        this.tableLayoutConfig.applyDefaultTo(this);
    }

    protected void refreshAll() {
        // The grid reloads through whichever provider it currently holds: default, search-based or
        // empty.
        this.table.getDataProvider().refreshAll();
    }

    protected ENTITY getNewItem() throws Exception {
        // The entity class needs a no-arg constructor; reflective failures reach doAdd's catch.
        return this.crudLayoutDef.getEntityClass().getDeclaredConstructor().newInstance();
    }

    /*
     * expose
     */

    public HorizontalLayout getToolBar() {
        return this.toolBar;
    }

    public CrudSearchLayout<?> getSearchLayout() {
        return this.searchLayout;
    }

    public CrudLayout<?> getDetailsLayout() {
        return this.detailsLayout;
    }

    public Grid<BASIC_MODEL> getTable() {
        return this.table;
    }

    public VerticalLayout getTableWrapper() {
        return this.tableWrapper;
    }

    // These return false instead of failing when the component was never created.
    public Boolean isToolbarVisible() {
        return this.toolBar != null && this.toolBar.isVisible();
    }

    public Boolean isTableVisible() {
        return this.tableWrapper != null && this.tableWrapper.isVisible();
    }

    public Boolean isSearchVisible() {
        return this.searchLayout != null && this.searchLayout.isVisible();
    }

    public Boolean isDetailsVisible() {
        return this.detailsLayout != null && this.detailsLayout.isVisible();
    }
}
