package org.seldania.ui.layout.crud;

import com.vaadin.flow.function.SerializableFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.search.SearchSpecification;
import org.seldania.ui.layout.BackofficeLayoutDef;

/**
 * A grid screen: rows of MODEL, details that edit ENTITY. Where both are one class, the rows are
 * the entities themselves.
 */
public class CrudLayoutDef<MODEL extends BasicModel<?>, ENTITY extends BasicModelEntity<?>> extends BackofficeLayoutDef {

    private ModelGridDef<?> modelGridDef;
    private CrudTableLayoutConfig tableLayoutConfig;
    private Class<? extends CrudSearchLayout<?>> searchLayoutClass;
    private Class<?> tableLayoutClass = DefaultCrudTableLayout.class;
    private final List<Class<? extends CrudBasicPanel>> pluggablePanels = new ArrayList<>();
    private boolean addEnabled = true;
    private boolean searchEnabled;

    public static <M extends BasicModel<?>, E extends BasicModelEntity<?>> Builder<M, E> builder() {
        return new Builder<>();
    }

    /**
     * For screens whose rows are the entities. It is the same builder: without setModelClass the
     * model class is the entity class.
     */
    public static <M extends BasicModel<?>, E extends BasicModelEntity<?>> Builder<M, E> builderEntity() {
        return new Builder<>();
    }

    /**
     * The builder fills a single instance, which build() returns.
     */
    public static class Builder<M extends BasicModel<?>, E extends BasicModelEntity<?>> {
        private final CrudLayoutDef<M, E> instance = new CrudLayoutDef<>();

        public Builder<M, E> setId(final String id) {
            this.instance.id = id;
            return this;
        }

        public Builder<M, E> setNameSupplier(final Supplier<Object> nameSupplier) {
            this.instance.nameSupplier = nameSupplier;
            return this;
        }

        /**
         * The type argument lets callers that left M open name the row type here.
         */
        public <MM extends M> ModelGridDef.Builder<MM, Builder<M, E>> modelGridDef() {
            return new ModelGridDef.Builder<>(this, modelGridDef -> this.instance.modelGridDef = modelGridDef);
        }

        public Builder<M, E> tableLayoutVerticalConfig() {
            this.instance.tableLayoutConfig = new CrudTableLayoutVerticalConfig();
            return this;
        }

        public Builder<M, E> setAddEnabled(final boolean addEnabled) {
            this.instance.addEnabled = addEnabled;
            return this;
        }

        public Builder<M, E> setSearchEnabled(final boolean searchEnabled) {
            this.instance.searchEnabled = searchEnabled;
            return this;
        }

        public Builder<M, E> searchLayoutClass(final Class<? extends CrudSearchLayout<?>> searchLayoutClass) {
            this.instance.searchLayoutClass = searchLayoutClass;
            return this;
        }

        public Builder<M, E> tableLayoutClass(final Class<? extends CrudTableLayout<?, ?, ?>> tableLayoutClass) {
            this.instance.tableLayoutClass = tableLayoutClass;
            return this;
        }

        /**
         * Each panel gets a tab after the main one, in the order added.
         */
        public Builder<M, E> pluggablePanel(final Class<? extends CrudBasicPanel> pluggablePanelClass) {
            this.instance.pluggablePanels.add(pluggablePanelClass);
            return this;
        }

        /**
         * Target-typed, because after modelGridDef().end() the builder's own type arguments are
         * wildcards.
         */
        @SuppressWarnings("unchecked")
        public <MM extends BasicModel<?>, EE extends BasicModelEntity<?>> CrudLayoutDef<MM, EE> build() {
            return (CrudLayoutDef<MM, EE>) (CrudLayoutDef<?, ?>) this.instance;
        }
    }

    @SuppressWarnings("unchecked")
    public Class<MODEL> getModelClass() {
        return (Class<MODEL>) this.modelGridDef.modelClass;
    }

    @SuppressWarnings("unchecked")
    public Class<ENTITY> getEntityClass() {
        return (Class<ENTITY>) this.modelGridDef.entityClass;
    }

    /**
     * Generic, so an editor holding a CrudLayoutDef<?, M> gets the columns of its own M.
     */
    @SuppressWarnings("unchecked")
    public <X extends BasicModel<?>> List<CrudLayoutColumnDef<X, ?>> getColumnDefs() {
        return (List<CrudLayoutColumnDef<X, ?>>) (List<?>) this.modelGridDef.columnDefs;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends CrudDetailsLayout<ENTITY>> getDetailsLayoutClass() {
        return (Class<? extends CrudDetailsLayout<ENTITY>>) this.modelGridDef.detailsLayoutClass;
    }

    public boolean isCountOnEntity() {
        return this.modelGridDef.countOnEntity;
    }

    public Class<? extends CrudSearchLayout<?>> getSearchLayoutClass() {
        return this.searchLayoutClass;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends CrudTableLayout<?, ?, ?>> getTableLayoutClass() {
        return (Class<? extends CrudTableLayout<?, ?, ?>>) this.tableLayoutClass;
    }

    public List<Class<? extends CrudBasicPanel>> getPluggablePanels() {
        return this.pluggablePanels;
    }

    public CrudTableLayoutConfig getTableLayoutConfig() {
        return this.tableLayoutConfig;
    }

    /**
     * The count bar is shown only when a count supplier is set.
     */
    public boolean isCountEnabled() {
        return this.countSupplier != null;
    }

    public String getCount() {
        return String.valueOf(this.countSupplier.get());
    }

    public boolean isAddEnabled() {
        return this.addEnabled;
    }

    public boolean isSearchEnabled() {
        return this.searchEnabled;
    }

    /*
     * No definition asks for these options, so every screen gets the plain behaviour: no summary,
     * initial filter or row styles, details not maximized, rows removable, a closable search that
     * opens on demand, rows listed without a filter, and no import or export (the Vaadin 8
     * screens that did these are left out).
     */

    public Class<? extends CrudDetailsPanel> getSummaryLayoutClass() {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public SearchSpecification getSearchSpecification() {
        return null;
    }

    public SerializableFunction<MODEL, String> getGridClassNameGenerator() {
        return null;
    }

    public boolean isMaximized() {
        return false;
    }

    public boolean isRemoveEnabled() {
        return true;
    }

    public boolean isSearchLayoutCloseable() {
        return true;
    }

    public boolean isShowSearchOnStart() {
        return false;
    }

    public boolean isEmptyWithoutFilter() {
        return false;
    }

    public boolean isImportEnabled() {
        return false;
    }

    public boolean isExportEnabled() {
        return false;
    }

}
