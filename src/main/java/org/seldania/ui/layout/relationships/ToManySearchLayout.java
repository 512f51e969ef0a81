package org.seldania.ui.layout.relationships;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.binder.Binder;

import java.util.ArrayList;
import java.util.List;

import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.DatasourceServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Dialog content for ToManyRelationLayout. The subclass builds a search form bound to a
 * specification S; results appear in a multi-select grid, and the chosen rows go back to the
 * owning layout. entityRepository and searchSpecification are not injected, so the subclass must
 * set them before a search runs.
 */
public abstract class ToManySearchLayout<R extends BasicModelEntity<?>, S extends SearchSpecification> extends VerticalLayout implements InitializingBean {

	private static final long serialVersionUID = 9103952090119429065L;

	private static Logger logger = LoggerFactory.getLogger(ToManySearchLayout.class);

	@Autowired
	protected LocalizedMessageService messageSource;

	@Autowired
	protected DatasourceServices datasourceService;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;
	
	protected BasicModelEntityRepository<R, ?> entityRepository;

	/**
	 * Set by the owning layout each time it opens the dialog. The add and cancel buttons
	 * dereference it, so it must be set before either is clicked.
	 */
	protected ToManyRelationLayout<?, R> toManyLayout;

	protected Grid<R> relatedObjectsGrid;

	protected Button doSearchButton;
	protected Button addRelationshipsButton;
	protected Button cancelButton;

	protected Binder<S> binder = new Binder<>();
	protected S searchSpecification;

	protected List<R> itemsToExcludeInSearch;

	/**
	 * @return the toManyLayout
	 */
	public ToManyLayout<?, R> getToManyLayout() {
		return this.toManyLayout;
	}

	/**
	 * @param toManyLayout
	 *            the toManyLayout to set
	 */
	public void setToManyLayout(ToManyRelationLayout<?, R> toManyLayout){
		this.toManyLayout = toManyLayout;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	protected void init() {
		// Runs first so a subclass can set the specification and repository before the form is
		// built and a search runs.
		this.initSearchObjects();
				
		this.doSearchButton = componentBuilderFactory.createButtonBuilder()
				.setLabelId("action.search")
				.build();
		this.doSearchButton.addClickListener(e -> doSearch());

		this.relatedObjectsGrid = new Grid<>();
		this.relatedObjectsGrid.setSizeUndefined();
		this.relatedObjectsGrid.setWidth(100, Unit.PERCENTAGE);
		this.relatedObjectsGrid.setSelectionMode(Grid.SelectionMode.MULTI);
		this.defineColumnsGrid();

		this.addRelationshipsButton = componentBuilderFactory.createButtonBuilder().setLabelId("action.linkMore").build();
		this.addRelationshipsButton.addClickListener(e -> {
			// Copied into a List because the grid returns a Set.
			List<R> searchedItems = new ArrayList<R>(this.relatedObjectsGrid.getSelectedItems());
			this.toManyLayout.updateFromSearchLayout(searchedItems);
		});

		this.cancelButton = componentBuilderFactory.createButtonBuilder().setLabelId("action.cancel").build();
		this.cancelButton.addClickListener(e -> this.toManyLayout.closeSearchWindow());
		
		this.setSizeFull();
		this.setMargin(true);
		this.setSpacing(true);

		this.add(this.defineSearchLayout());
		this.add(this.doSearchButton);
		this.setHorizontalComponentAlignment(Alignment.CENTER, this.doSearchButton);
		// addAndExpand gives the results grid the height left over by the form and buttons.
		this.addAndExpand(this.relatedObjectsGrid);

		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.add(this.addRelationshipsButton, this.cancelButton);
		this.add(buttonsLayout);
		this.setHorizontalComponentAlignment(Alignment.CENTER, buttonsLayout);
	}

	/**
	 * This method is called from the init() method to let the concrete subclass initialize the search specifications.
	 */
    protected abstract void initSearchObjects();

	/**
	 * This method is called from the init() method to let the concrete subclass initialize the fields that go in the search form layout.
	 */
    protected abstract Component defineSearchLayout();

    /**
     * This method is called from the init() method to let the concrete subclass initialize the columns of the search results grid.
     */
    protected abstract void defineColumnsGrid();

	/**
	 * Called before showing the layout to clean it of previous results search.
	 */
	public void cleanSearchResults() {
		// Uses an empty list rather than a search, so the dialog opens with no rows.
		List<R> emptyList = new ArrayList<>();
		this.relatedObjectsGrid.setItems(emptyList);
	}

	private void doSearch() {
		try {
			// Copies the form values into the specification. A validation failure throws before
			// the query runs.
			this.binder.writeBean(this.searchSpecification);
			// removeAll uses R's equals, so excluded items must compare equal to the fetched
			// entities.
			@SuppressWarnings("unchecked")
			List<R> searchResults = (List<R>)this.entityRepository.findAll(this.searchSpecification);
			
			// Drop the items that must not be offered in the results.
			if (this.itemsToExcludeInSearch != null) {
				searchResults.removeAll(this.itemsToExcludeInSearch);
			}
			
			this.relatedObjectsGrid.setItems(searchResults);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// No results shown from an earlier search.
			this.cleanSearchResults();
			Notification.show(this.messageSource.getMessage("error.general.search"));
		}
	}
	
	/**
	 * Null offers every result.
	 */
	public void setExcludeItemsInSearch(List<R> itemsToExcludeInSearch) {
		this.itemsToExcludeInSearch = itemsToExcludeInSearch;
	}
}
