/*
 * Builds a Spring-managed selection view with four parts: a tool bar with an optional search
 * button, a multi-select grid fed by CrudManager data providers, an optional search panel fetched
 * as a bean, and centered OK/Cancel buttons. afterPropertiesSet runs init once injection is done;
 * init creates the parts in a fixed order and hands them to a SelectTableLayoutVerticalConfig that
 * places them and sets their widths. Applying a search swaps the grid's provider for one filtered
 * by the search object, and closing the search restores the default provider. An OK handler
 * typically reads the chosen rows through getSelectedItems.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.KeyModifier;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridMultiSelectionModel;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.CallbackDataProvider;
import com.vaadin.flow.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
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

@SuppressWarnings({ "serial"})
@CssImport.Container({
	@CssImport(value="./styles/select-table-layout.css"),
	@CssImport(value="./styles/vaadin-split-layout.css", themeFor="vaadin-split-layout")
})
public abstract class SelectTableLayout<BASIC_MODEL extends BasicModel<ID_TYPE>, ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> extends VerticalLayout implements InitializingBean {
	private static final Logger logger = LoggerFactory.getLogger(SelectTableLayout.class);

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

	// Layout of table
	protected ModelGrid<BASIC_MODEL> table;
	protected VerticalLayout tableWrapper;

	// Layout of search
	protected CrudSearchLayout<? extends SearchSpecification> searchLayout;

	// Tool bar widgets
	protected List<Button> toolBarButtons;
	// Created only when the definition names a search layout class; otherwise it stays null.
	private Button searchButton;
	
	// Action buttons widgets
	protected HorizontalLayout buttonsLayout;
	protected Button okButton;
	protected Button cancelButton;
	
	// Each handler is called with this layout, so it can read the selection; a null handler makes
	// its button do nothing.
	protected Consumer<SelectTableLayout<BASIC_MODEL, ENTITY, ID_TYPE>> okHandler;
	protected Consumer<SelectTableLayout<BASIC_MODEL, ENTITY, ID_TYPE>> cancelHandler;

	// Every build step reads from this definition: the model and entity classes, the columns, the
	// search class and the data-loading flags.
	protected CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef;

	protected SelectTableLayoutConfig selectTableLayoutConfig;

	// Only stores the definition. Components are built later in afterPropertiesSet, because
	// injected fields are still null during construction.
	public SelectTableLayout(final CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef) {
		super();
		this.crudLayoutDef = crudLayoutDef;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init(this.crudLayoutDef);
	}

	public void init(final CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef) {
		this.crudLayoutDef = crudLayoutDef;

		// The config is created before the parts exist but initialized after them, since its
		// initialize reads the tool bar, table wrapper and search layout through the getters.
		this.selectTableLayoutConfig = new SelectTableLayoutVerticalConfig();

		this.addClassName("select-table-layout");
		this.setSizeFull();
		this.setMargin(false);
		this.setSpacing(false);

		// These three only create components and store them in fields. The config adds them to the
		// layout, and the action buttons come after it, so they sit below everything the config
		// placed.
		this.addToolBar();
		this.addTable();
		this.addSearchLayout();

		this.selectTableLayoutConfig.initialize(this);

		this.addActionButtons();

	}

	protected void addToolBar() {
		this.createToolBar();
	}

	protected void addTable() {
		this.tableWrapper = new VerticalLayout();
		this.tableWrapper.setPadding(false);
		this.tableWrapper.add(this.createTable());

	}

	// With no search layout class this does nothing and searchLayout stays null, which
	// isSearchVisible and showSearchLayout check for.
	protected void addSearchLayout() {
		if (this.crudLayoutDef.getSearchLayoutClass() != null) {
			// Fetched from the application context rather than constructed, so the bean's own
			// dependencies are injected.
			this.searchLayout = this.applicationContext.getBean(this.crudLayoutDef.getSearchLayoutClass());
			this.searchLayout.setClassName("search");
			SearchSpecification searchSpecification = this.crudLayoutDef.getSearchSpecification();
			if (searchSpecification != null) {
				// A preset search object is given to the panel only when the definition has one.
				this.searchLayout.setTargetObject(searchSpecification);
			}
			this.searchLayout.initialize();
			this.searchLayout.setApplyHandler(obj -> this.applySearch(obj));
			this.searchLayout.setCloseHandler(obj -> this.closeSearch(obj));
			this.searchLayout.setCloseButtonVisible(this.crudLayoutDef.isSearchLayoutCloseable());
			// The panel starts hidden; showSearchLayout makes it visible and re-applies the
			// widths.
			this.searchLayout.setVisible(false);
		}
	}

	protected void addActionButtons() {
		this.buttonsLayout = new HorizontalLayout();
		this.buttonsLayout.setWidth(100, Unit.PERCENTAGE);
		this.buttonsLayout.setMargin(false);
		this.buttonsLayout.setSpacing(true);
		this.buttonsLayout.setJustifyContentMode(JustifyContentMode.CENTER);
		this.buttonsLayout.add(this.createActionButtons().toArray(new Component[0]));
		this.add(this.buttonsLayout);
	}

	protected List<? extends Component> createActionButtons() {
		final List<Button> buttons = new ArrayList<Button>();
		this.okButton = this.componentBuilderFactory.createButtonBuilder()
				.addThemeVariants(ButtonVariant.LUMO_PRIMARY)
				.setText(this.messageSource.getMessage("action.save"))
				.build();
		// Ctrl+Enter fires the same click as the mouse, so it also goes through doOk.
		this.okButton.addClickShortcut(Key.ENTER, KeyModifier.CONTROL);
		this.okButton.addClickListener(event -> {
			this.doOk();
		});
		buttons.add(this.okButton);

		this.cancelButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.cancel"))
				.build();
		this.cancelButton.addClickListener(event -> {
			this.doCancel();
		});
		buttons.add(this.cancelButton);

		return buttons;

	}
	
	protected void doOk() {
		if (this.okHandler != null) {
			this.okHandler.accept(this);
		}
	}
	
	protected void doCancel() {
		if (this.cancelHandler != null) {
			this.cancelHandler.accept(this);
		}
	}

	protected HorizontalLayout createToolBar() {
		this.toolBar = new HorizontalLayout();
		this.toolBar.setClassName("tool-bar");

		// The search button exists only alongside a search layout class, which keeps doSearch from
		// being reached through it without a panel.
		if (this.crudLayoutDef.getSearchLayoutClass() != null) {
			this.searchButton = this.componentBuilderFactory.createButtonBuilder()
					.setText(this.messageSource.getMessage("action.search"))
					.build();
			this.searchButton.addClickListener(event -> this.doSearch());
			this.toolBar.add(this.searchButton);
		}

		return this.toolBar;
	}

	protected ModelGrid<BASIC_MODEL> createTable() {
		this.table = this.componentBuilderFactory.createModelGridBuilder(this.crudLayoutDef.getModelClass()).build();
		this.table.addThemeVariants(GridVariant.LUMO_COMPACT, GridVariant.LUMO_ROW_STRIPES);
		// Multi-selection with the select-all checkbox shown, so getSelectedItems may return zero,
		// one or many rows.
		this.table.setSelectionMode(Grid.SelectionMode.MULTI);
		((GridMultiSelectionModel<BASIC_MODEL>) this.table.getSelectionModel()).setSelectAllCheckboxVisibility(GridMultiSelectionModel.SelectAllCheckboxVisibility.VISIBLE);

		if (this.crudLayoutDef.getGridClassNameGenerator() != null) {
			this.table.setClassNameGenerator(this.crudLayoutDef.getGridClassNameGenerator());
		}

		this.table.createColumns(this.crudLayoutDef.getColumnDefs());

		// Empty when the data provider could not be built; the error has already been logged and
		// shown.
		final DataProvider<BASIC_MODEL, Void> dataProvider = this.getDefaultDataProvider();
		this.table.setItems(dataProvider);

		return this.table;
	}

	// Chooses among three providers in order. An empty provider is used when the definition asks
	// for no rows until a filter is applied. Otherwise the provider is filtered by the
	// definition's preset search specification, or unfiltered when there is none. A CrudException
	// is logged and shown by the class name of its cause, or of itself when the cause is null, and
	// the empty provider takes its place.
	protected DataProvider<BASIC_MODEL, Void> getDefaultDataProvider() {
		DataProvider<BASIC_MODEL, Void> dataProvider = null;

		try {
			if (this.crudLayoutDef.isEmptyWithoutFilter()) {
				dataProvider = this.getEmptyDataProvider();
			} else {
				if (this.crudLayoutDef.getSearchSpecification() != null) {
					dataProvider = this.crudManager.getDataProvider(this.crudLayoutDef.getEntityClass(),
							this.crudLayoutDef.getModelClass(), this.crudLayoutDef.getSearchSpecification(),
							this.crudLayoutDef.isCountOnEntity());
				} else {
					dataProvider = this.crudManager.getDataProvider(this.crudLayoutDef.getEntityClass(),
							this.crudLayoutDef.getModelClass(), this.crudLayoutDef.isCountOnEntity());
				}
			}
		} catch (final CrudException e) {
			SelectTableLayout.logger.error(e.getMessage(), e);
			this.showErrorNotification(Optional.ofNullable(e.getCause()).orElse(e).getClass().getName());
			// The grid takes no null provider: it shows no rows.
			dataProvider = this.getEmptyDataProvider();
		}
		return dataProvider;
	}

	protected DataProvider<BASIC_MODEL, Void> getEmptyDataProvider() {
		// The fetch callback ignores the query and streams an empty list, and the count callback
		// always returns 0.
		return new CallbackDataProvider<>(q -> new ArrayList<BASIC_MODEL>()
				.stream(),
				q -> 0);
	}

	// The search panel is opened on attach only when a search layout class exists and the
	// definition asks for it at start. This runs on every attach, not just the first.
	@Override
	public void onAttach(final AttachEvent attachEvent) {
		super.onAttach(attachEvent);

		if (this.crudLayoutDef.getSearchLayoutClass() != null) {
			if (this.crudLayoutDef.isShowSearchOnStart()) {
				this.doSearch();
			}
		}
	}

	// Refreshes the panel's fields before showing it. Any exception is logged and replaced by the
	// general search error message, so the click never fails the request.
	protected void doSearch() {
		try {
			this.searchLayout.updateFields();
			this.showSearchLayout();
		} catch (final Exception e) {
			SelectTableLayout.logger.error(e.getMessage(), e);
			this.showErrorNotification(this.messageSource.getMessage("error.general.search"));
		}
	}

	// The only button in the notification closes it.
	private void showErrorNotification(final String message) {
		final Notification notification = new Notification();
		notification.addThemeVariants(NotificationVariant.LUMO_ERROR);

		final Span label = new Span(message);

		final Button cancelButton = new Button(this.messageSource.getMessage("action.cancel"), event -> notification.close());
		cancelButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);

		notification.add(label, cancelButton);
		notification.open();
	}

	// Replaces the grid's provider with one filtered by the panel's current target object. A
	// CrudException is shown but not logged here, and the previous provider stays in place;
	// refreshAll runs in both cases.
	protected void applySearch(final CrudSearchLayout<?> searchLayout) {
		final SearchSpecification searchSpecification = searchLayout.getTargetObject();

		try {
			this.table.setItems(this.crudManager.getDataProvider(this.crudLayoutDef.getEntityClass(),
					this.crudLayoutDef.getModelClass(), searchSpecification, this.crudLayoutDef.isCountOnEntity()));
		} catch (final CrudException e) {
			this.showErrorNotification(Optional.ofNullable(e.getCause()).orElse(e).getClass().getName());
		}

		this.refreshAll();
	}

	// Clears the panel's target object and restores the default provider, which is empty again
	// when the definition has isEmptyWithoutFilter set.
	protected void closeSearch(final CrudSearchLayout<?> searchLayout) {
		this.hideSearchLayout();
		this.searchLayout.setTargetObject(null);
		this.table.setItems(this.getDefaultDataProvider());
	}

	// Widths are re-applied only on the change from hidden to visible, so repeated calls don't
	// reset them. A non-null search object is loaded into the fields and doApply is called on the
	// panel at once.
	public <S> void showSearchLayout(final S searchObject) {
		if (this.searchLayout != null) {
			if (!this.isSearchVisible()) {
				this.searchLayout.setVisible(true);
				this.selectTableLayoutConfig.applyDefaultTo(this);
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

	// Widths are re-applied only when the panel was actually visible.
	protected void hideSearchLayout() {
		if (this.isSearchVisible() && (this.searchLayout != null)) {
			this.searchLayout.setVisible(false);
			this.selectTableLayoutConfig.applyDefaultTo(this);
		}
	}

	protected void refreshAll() {
		// Makes the grid fetch again from whatever provider is current, filtered or default.
		this.table.getDataProvider().refreshAll();
	}

	public HorizontalLayout getToolBar() {
		return this.toolBar;
	}

	public CrudSearchLayout<?> getSearchLayout() {
		return this.searchLayout;
	}

	public Grid<BASIC_MODEL> getTable() {
		return this.table;
	}

	public VerticalLayout getTableWrapper() {
		return this.tableWrapper;
	}

	// Returns false rather than failing when the component has not been created yet.
	public Boolean isToolbarVisible() {
		return (this.toolBar != null) && this.toolBar.isVisible();
	}

	public Boolean isTableVisible() {
		return (this.tableWrapper != null) && this.tableWrapper.isVisible();
	}

	public Boolean isSearchVisible() {
		return (this.searchLayout != null) && this.searchLayout.isVisible();
	}

	public Consumer<SelectTableLayout<BASIC_MODEL, ENTITY, ID_TYPE>> getOkHandler() {
		return okHandler;
	}

	public void setOkHandler(Consumer<SelectTableLayout<BASIC_MODEL, ENTITY, ID_TYPE>> okHandler) {
		this.okHandler = okHandler;
	}

	public Consumer<SelectTableLayout<BASIC_MODEL, ENTITY, ID_TYPE>> getCancelHandler() {
		return cancelHandler;
	}

	public void setCancelHandler(Consumer<SelectTableLayout<BASIC_MODEL, ENTITY, ID_TYPE>> cancelHandler) {
		this.cancelHandler = cancelHandler;
	}
	
	public Set<BASIC_MODEL> getSelectedItems() {
		return this.table.getSelectedItems();
	}


}
