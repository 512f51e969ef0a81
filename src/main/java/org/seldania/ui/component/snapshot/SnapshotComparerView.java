/*
 * Shows a model's saved versions and compares one of them with the model, attribute by attribute,
 * in an expandable tree. Calling init builds both grids, the four result toggles and a colour
 * legend. A version's Compare button stores that version, drops the cached comparison and
 * refreshes the tree. The tree's data provider then rebuilds its root rows through compareVersions
 * and resolves child rows by attribute kind. Each toggle change replaces the provider's filter.
 * The instance is prototype scoped, so each view has its own selection, cache and filter.
 */
package org.seldania.ui.component.snapshot;

import com.vaadin.componentfactory.ToggleButton;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.treegrid.TreeGrid;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.hierarchy.AbstractBackEndHierarchicalDataProvider;
import com.vaadin.flow.data.provider.hierarchy.HierarchicalConfigurableFilterDataProvider;
import com.vaadin.flow.data.provider.hierarchy.HierarchicalDataProvider;
import com.vaadin.flow.data.provider.hierarchy.HierarchicalQuery;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Stream;

import org.seldania.model.entity.Model;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.snapshot.SnapshotComparison;
import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotComparisonCollectionAttribute;
import org.seldania.model.snapshot.SnapshotComparisonEmbeddedAttribute;
import org.seldania.model.snapshot.SnapshotVersion;
import org.seldania.services.SnapshotComparerService;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.session.SessionContext;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * View with a {@link SnapshotVersion} grid and a TreeGrid with the {@link SnapshotComparison} attributes to show.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@CssImport.Container(value = {
		@CssImport(value = "./styles/snapshot-comparer.css"),
		@CssImport(value = "./styles/snapshot-comparer.css", themeFor = "vaadin-grid")
})
public class SnapshotComparerView extends VerticalLayout {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(SnapshotComparerView.class);

	// Day-month-year with 24-hour time. It is used both for the timestamp column and for the
	// version name in debug logs.
	public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;
	@Autowired
	protected LocalizedMessageService messageSource;

	@Autowired
	private SnapshotComparerService service;
	@Autowired
	private SessionContext sessionContext;

	// The model class and id are set by init and reused by refreshVersionsGrid and every
	// comparison call, so init must run before either.
	private Class<? extends Model> modelClass;
	private Long modelId;
	private Grid<SnapshotVersion> versionsGrid;

	private ToggleButton equalToggleButton;
	private ToggleButton modifiedToggleButton;
	private ToggleButton newToggleButton;
	private ToggleButton erasedToggleButton;

	private TreeGrid<SnapshotComparisonAttribute<?>> grid;
	// The same provider that the tree holds, kept with its filter type exposed so
	// updateTreeGridFilter can swap the filter. It stays null until init has run
	// createDataProvider.
	private HierarchicalConfigurableFilterDataProvider<SnapshotComparisonAttribute<?>, Void, SnapshotComparerViewFilter> filteredDataProvider;
	// This is null until a Compare button is clicked, and null means the model is compared with
	// its latest version.
	private SnapshotVersion selectedVersion;
	// Cache for the root comparison. It is cleared by init and updateTreeGrid and filled lazily by
	// compareVersions.
	private SnapshotComparison comparison;

	// Needs the autowired services in place, so it must be called on the Spring-built bean, not on
	// a hand-made instance.
	public <T extends Model> void init(Class<T> modelClass, Long modelId) {
		logger.debug("init");
		this.modelClass = modelClass;
		this.modelId = modelId;
		setWidth(100, Unit.PERCENTAGE);
		setSpacing(true);

		// Clearing components and the cached comparison lets init be called again for another
		// model without stacking a second set of grids.
		removeAll();
		this.comparison = null;

		//ToggleButtons
		equalToggleButton = componentBuilderFactory.createToggleButtonBuilder()
				.setLabelId("snapshots.filter.equal")
				.build();
		// Every toggle rebuilds the whole filter from all four current values, so the order in
		// which they change does not matter.
		equalToggleButton.addValueChangeListener(event -> updateTreeGridFilter());

		modifiedToggleButton = componentBuilderFactory.createToggleButtonBuilder()
				.setLabelId("snapshots.filter.modified")
				.build();
		modifiedToggleButton.addValueChangeListener(event -> updateTreeGridFilter());

		newToggleButton = componentBuilderFactory.createToggleButtonBuilder()
				.setLabelId("snapshots.filter.new")
				.build();
		newToggleButton.addValueChangeListener(event -> updateTreeGridFilter());

		erasedToggleButton = componentBuilderFactory.createToggleButtonBuilder()
				.setLabelId("snapshots.filter.erased")
				.build();
		erasedToggleButton.addValueChangeListener(event -> updateTreeGridFilter());

		var toggleButtons = componentBuilderFactory.createHorizontalLayoutBuilder()
				.setWidth(100, Unit.PERCENTAGE)
				.build();
		toggleButtons.setMargin(true);
		toggleButtons.add(equalToggleButton, modifiedToggleButton, newToggleButton, erasedToggleButton);

		//Versions Grid
		logger.debug("retrieving versions...");
		// The list size and first element are read directly here, unlike refreshVersionsGrid,
		// which checks for null first.
		var versions = this.service.getVersions(modelClass, modelId);
		logger.debug("retrieved {} versions", versions.size());
		if (!versions.isEmpty()) {
			logger.debug("last version retrieved: {}", versions.get(0).getEntity().getModelVersion());
		}
		versionsGrid = componentBuilderFactory.createGridBuilder()
				.setHeight(128, Unit.PIXELS)
				.build();
		versionsGrid.addColumn((item) -> item.getEntity().getModelVersion())
				.setHeader(this.messageSource.getMessage("snapshots.version.number"));
		versionsGrid.addColumn((item) -> item.getSnapshot().getUsername())
				.setHeader(this.messageSource.getMessage("snapshots.version.author"));
		// The action enum name is lower-cased into a message key, so an action named CREATE reads
		// the key "snapshots.version.action.create".
		versionsGrid.addColumn((item) -> {
					return this.messageSource.getMessage("snapshots.version.action." + item.getAction().name().toLowerCase());})
				.setHeader(this.messageSource.getMessage("snapshots.version.action"));
		versionsGrid.addColumn((item) -> DATE_TIME_FORMATTER.format(item.getSnapshot().getTimestamp()))
				.setHeader(this.messageSource.getMessage("snapshots.version.timestamp"));
		// Each row gets its own button, bound to that row's version through the lambda.
		versionsGrid.addComponentColumn((item) ->{
			return getCompareButton(item);
		});
		versionsGrid.setItems(versions);

		//Snapshot Tree Grid
		grid = new TreeGrid<>();
		// All three columns share the same class name generator, so a whole row takes the colour
		// of its comparison result.
		grid.addHierarchyColumn((item) -> this.getAttributeName(item))
				.setHeader(this.messageSource.getMessage("snapshots.comparer.attribute"))
				.setClassNameGenerator((item) -> getClassNameForAttribute(item));
		grid.addColumn((attribute) -> {
					return this.getGridContent(attribute, attribute.getValueLeft());
				})
				.setHeader(this.messageSource.getMessage("snapshots.comparer.left"))
				.setClassNameGenerator((item) -> getClassNameForAttribute(item));
		grid.addColumn((attribute) -> {
					return this.getGridContent(attribute, attribute.getValueRight());
				})
				.setHeader(this.messageSource.getMessage("snapshots.comparer.right"))
				.setClassNameGenerator((item) -> getClassNameForAttribute(item));

		// Building the provider here also sets filteredDataProvider, which the toggle listeners
		// rely on.
		grid.setDataProvider(this.createDataProvider());
		grid.setWidth(100, Unit.PERCENTAGE);

		var gridLegend = componentBuilderFactory.createHorizontalLayoutBuilder()
				.setClassName("snapshot-comparer-legend")
				.build();
		gridLegend.setMargin(true);
		gridLegend.setJustifyContentMode(JustifyContentMode.CENTER);

		// One legend entry per result value. Each entry's span carries the same CSS class the tree
		// rows get, so the legend colours match the rows.
		Arrays.asList(SnapshotComparison.Result.values()).forEach((result) ->{
			Div legendItem = new Div();
			Span span = new Span();
			span.setClassName(getClassNameForResult(result));
			span.getStyle().set("padding-left", "1.5em");
			span.getStyle().set("margin-right", "1em");
			legendItem.add(span, new Text(this.messageSource.getMessage("snapshots.comparer.legend."+result.name().toLowerCase())));
			gridLegend.add(legendItem);
		});
		add(versionsGrid, toggleButtons, grid, gridLegend);
		setHorizontalComponentAlignment(Alignment.CENTER, toggleButtons, gridLegend);
	}

	// Wraps a lazy hierarchical provider in a configurable filter. The tree passes no filter of
	// its own (Void), and the stored filter object reaches each query.
	private DataProvider<SnapshotComparisonAttribute<?>, Void> createDataProvider() {
		// @formatter:off
        HierarchicalDataProvider<SnapshotComparisonAttribute<?>, SnapshotComparerViewFilter> dataProvider = new AbstractBackEndHierarchicalDataProvider<SnapshotComparisonAttribute<?>, SnapshotComparerViewFilter>() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getChildCount(HierarchicalQuery<SnapshotComparisonAttribute<?>, SnapshotComparerViewFilter> query) {
                // Counts the rows the fetch gives, so the filter holds for both.
                return (int) this.fetchChildrenFromBackEnd(query).count();
            }

            // Only attributes flagged with more info show an expand arrow. What their children are
            // is worked out later in fetchChildrenFromBackEnd.
            @Override
            public boolean hasChildren(SnapshotComparisonAttribute<?> item) {
                return item.isMoreInfo();
            }

            // The parent's kind decides the source of the rows: the cached root comparison, the
            // children held by a collection or embedded attribute, or a fresh service comparison
            // for a model reference. Any other parent yields no rows.
            @Override
            protected Stream<SnapshotComparisonAttribute<?>> fetchChildrenFromBackEnd(
                    HierarchicalQuery<SnapshotComparisonAttribute<?>, SnapshotComparerViewFilter> query) {
                var attribute = query.getParent();

                Stream<SnapshotComparisonAttribute<?>> result = Stream.empty();
                // A null parent means the tree asks for its top level.
                if (attribute == null) {
                    result = compareVersions().getAttributes().stream();
                } else if (attribute instanceof SnapshotComparisonCollectionAttribute<?>) {
					// Collection and embedded parents are checked before the MODEL type test, so
					// those subclasses always use their stored children.
					SnapshotComparisonCollectionAttribute<?> collectionAttribute = (SnapshotComparisonCollectionAttribute<?>)attribute;
					result = collectionAttribute.getChildren().stream();
				} else if (attribute instanceof SnapshotComparisonEmbeddedAttribute) {
					SnapshotComparisonEmbeddedAttribute embeddedAttribute = (SnapshotComparisonEmbeddedAttribute)attribute;
					result = embeddedAttribute.getChildren().stream();
				} else if (attribute.getType() == SnapshotComparisonAttribute.AttributeType.MODEL) {
					// Model children are not stored. They come from comparing the two referenced
					// entities on each request, so both the count and the fetch ask the service
					// again.
					var left = getLeftModelReference(attribute);
					var right = getRightModelReference(attribute);

					result = service.compareEntities(left, right, getLocale()).getAttributes().stream();
				}

                // Only the rows whose result has its toggle on, and of those only the page asked for.
                return result.filter((item) -> query.getFilter().map((filter) -> filter.isShown(item.getResult())).orElse(true))
                        .skip(query.getOffset()).limit(query.getLimit());
            }

            private ModelReference getLeftModelReference(SnapshotComparisonAttribute<?> attribute) {
        		return getModelReference(attribute.getValueLeft());
            }

            private ModelReference getRightModelReference(SnapshotComparisonAttribute<?> attribute) {
            	return getModelReference(attribute.getValueRight());
            }

            // A reference is passed through unchanged, and a Model is turned into a reference from
            // its class name, id and version. A null value gives a null reference, and the cast
            // assumes any other non-null value is a Model.
            private ModelReference getModelReference(Object value) {
            	ModelReference modelReference = null;
                if (value instanceof ModelReference) {
                	modelReference = (ModelReference) value;
                } else if (value != null) {
                	var model = (Model) value;
                	modelReference = new ModelReference();
                	modelReference.setModelClassName(model.getClass().getName());
                	modelReference.setModelId(model.getId());
                	modelReference.setModelVersion(model.getVersion());
                }

                return modelReference;
            }

        };
        // @formatter:on

		filteredDataProvider = dataProvider.withConfigurableFilter();
		return filteredDataProvider;
	}

	// Chooses the label for the hierarchy column from the attribute name's prefix.
	private String getAttributeName(SnapshotComparisonAttribute<?> attribute) {
		String result =  null;
		var attributeName = attribute.getName();
		// Names starting with "[" are shown exactly as given, with no message lookup.
		if (attributeName.startsWith("[")) {
			result = attributeName;
		} else if (attributeName.startsWith("lang.")) {
			// This keeps only the second dot-separated part, so "lang.en" shows as "en", and
			// "lang.en.x" also gives "en".
			result = attributeName.split("\\.")[1];
		} else {
			// Any other name is treated as a message key.
			result = this.messageSource.getMessage(attributeName);
		}

		return result;
	}

	// Formats one side of a comparison row, and a null value gives a null, empty cell.
	private String getGridContent(SnapshotComparisonAttribute<?> attribute, Object value) {
		String gridContent = null;
		if (value != null) {
    		switch(attribute.getType()) {
    		case EMBEDDED:
    		case SIMPLE:
    			gridContent = value.toString();
    			break;
    		case MODEL:
    			// Shows only identity and version, so a reference with id 42 and version 3 reads
    			// "(id=42, version=3)". The nested differences appear as child rows.
    			var reference = (ModelReference) value;
    			gridContent = String.format("(id=%d, version=%d)", reference.getModelId(), reference.getModelVersion());
    			break;
    		case TRANSLATED:
    			// The value becomes the end of a message key, so a value of true looks up
    			// "snapshots.comparer.attribute.translated.true".
    			gridContent = this.messageSource.getMessage("snapshots.comparer.attribute.translated."+ value.toString());
    			break;
    		default:
    			// Other attribute types get an empty cell.
    			gridContent = "";
    			break;
    		}
		}

		return gridContent;
	}

	// Compares the model with the selected version, or with its latest version when none has been
	// chosen. Both use the view's locale.
	private SnapshotComparison compareVersions() {
        // Kept until another version is chosen, so the rows stay the same objects and keep their
        // expanded state.
        if (this.comparison != null) {
            return this.comparison;
        }
        SnapshotComparison data;
        var selectedVersion = this.getSelectedVersion();
        if (selectedVersion == null) {
            data = this.service.compareWithLatestVersion(modelClass, modelId, this.getLocale());
        } else {
            data = this.service.compareWithVersion(modelClass, modelId, selectedVersion.getEntity().getModelVersion(), this.getLocale());
        }

        this.comparison = data;
        return data;
    }

	private SnapshotVersion getSelectedVersion() {
		return this.selectedVersion;
	}

	// Clicking a row's button only changes which version is compared. The versions grid itself is
	// unchanged.
	private Button getCompareButton(SnapshotVersion version) {
		var button = componentBuilderFactory.createButtonBuilder()
				.setLabelId("snapshots.actions.compare")
				.build();
		button.addClickListener((event) -> {
			updateTreeGrid(version);
		});
		return button;
	}

	private void updateTreeGrid(SnapshotVersion selectedVersion) {
		logger.debug("Selected version: {}", this.getVersionName(selectedVersion));
		this.selectedVersion = selectedVersion;
		// The cache must be cleared before the refresh, otherwise compareVersions would return the
		// comparison for the version chosen earlier.
		this.comparison = null;
		this.grid.getDataProvider().refreshAll();
	}

	// Until a toggle first changes, no filter is set, and the fetch shows every row because an
	// absent filter counts as shown.
	private void updateTreeGridFilter() {
		logger.debug("updateTreeGridFilter: modified: {}, equal: {}, erased: {}, new: {}", this.modifiedToggleButton.getValue(), this.equalToggleButton.getValue(), this.erasedToggleButton.getValue(), this.newToggleButton.getValue());
		var filter = new SnapshotComparerViewFilter();

		filter.setShowEqual(this.equalToggleButton.getValue());
		filter.setShowModified(this.modifiedToggleButton.getValue());
		filter.setShowNew(this.newToggleButton.getValue());
		filter.setShowErased(this.erasedToggleButton.getValue());

		// Setting the filter makes the provider refresh, so the tree reloads with the rows of
		// unselected results left out.
		this.filteredDataProvider.setFilter(filter);
	}

	// Returns null for no selection, which the debug log prints as is.
	private String getVersionName(SnapshotVersion version) {
		if (version == null) {
			return null;
		} else {
			return String.format("version %d: %s (%s)", version.getEntity().getModelVersion(), DATE_TIME_FORMATTER.format(version.getSnapshot().getTimestamp()), version.getSnapshot().getUsername());
		}

	}

	private String getClassNameForAttribute(SnapshotComparisonAttribute<?> attribute) {
		return getClassNameForResult(attribute.getResult());
	}

	// The enum name is lower-cased after a fixed prefix, so MODIFIED becomes "attribute-modified",
	// the class both the rows and the legend use.
	private String getClassNameForResult(SnapshotComparison.Result result) {
		return "attribute-" + result.name().toLowerCase();
	}

	// Reloads only the versions list. The tree and any cached comparison stay as they are. The
	// grid is updated only if init has already built it.
	public void refreshVersionsGrid() {
		logger.debug("refreshVersionsGrid");

		logger.debug("retrieving versions...");
		var versions = this.service.getVersions(modelClass, modelId);
		if (versions != null) {
			logger.debug("retrieved {} versions", versions.size());
			if (!versions.isEmpty()) {
				logger.debug("last version retrieved: {}", versions.get(0).getEntity().getModelVersion());
			}
			if (versionsGrid != null) {
				versionsGrid.setItems(versions);
			}
		}
	}

	// The session's locale comes first, and the component's own locale is used when the session
	// has none. Every service comparison takes this value.
	@Override
	protected Locale getLocale() {
		var locale = this.sessionContext.getCurrentLocale();
		if (locale == null) {
			locale = super.getLocale();
		}
		return locale;
	}

	// Holds one flag per comparison result. A row is kept when the flag for its result is set.
	public static class SnapshotComparerViewFilter {
		/**
		 * All flags start true, so a new filter hides nothing until a setter turns a result off.
		 */
		private boolean showEqual = true;
		private boolean showModified = true;
		private boolean showNew = true;
		private boolean showErased = true;

		public boolean isShowEqual() {
			return this.showEqual;
		}

		public void setShowEqual(boolean showEqual) {
			this.showEqual = showEqual;
		}

		public boolean isShowModified() {
			return this.showModified;
		}

		public void setShowModified(boolean showModified) {
			this.showModified = showModified;
		}

		public boolean isShowNew() {
			return this.showNew;
		}

		public void setShowNew(boolean showNew) {
			this.showNew = showNew;
		}

		public boolean isShowErased() {
			return this.showErased;
		}

		public void setShowErased(boolean showErased) {
			this.showErased = showErased;
		}

		/**
		 * The switch expression has no default, so it covers every Result constant. A null result
		 * throws NullPointerException.
		 */
		public boolean isShown(SnapshotComparison.Result result) {
			return switch (result) {
				case EQUAL -> this.showEqual;
				case MODIFIED -> this.showModified;
				case NEW -> this.showNew;
				case ERASED -> this.showErased;
			};
		}
	}
}
