package org.seldania.ui.layout.crud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;

/**
 * The grid part of a CrudLayoutDef: row and entity classes, columns and the details layout.
 * CrudLayoutDef reads the fields directly.
 */
public class ModelGridDef<M extends BasicModel<?>> {

    Class<?> modelClass;
    Class<?> entityClass;
    boolean countOnEntity;
    final List<CrudLayoutColumnDef<M, ?>> columnDefs = new ArrayList<>();
    Class<?> detailsLayoutClass;

    /**
     * Nested in CrudLayoutDef.Builder: end() hands the grid definition to the callback and returns
     * the parent builder for chaining.
     */
    public static class Builder<BT extends BasicModel<?>, PARENT extends CrudLayoutDef.Builder<?, ?>> {
        private final ModelGridDef<BT> instance = new ModelGridDef<>();
        private final PARENT parentBuilder;
        private final Consumer<ModelGridDef<BT>> callback;

        public Builder(final PARENT parentBuilder, final Consumer<ModelGridDef<BT>> callback) {
            this.parentBuilder = parentBuilder;
            this.callback = callback;
        }

        public Builder<BT, PARENT> setEntityClass(final Class<? extends BasicModelEntity<?>> entityClass) {
            this.instance.entityClass = entityClass;
            // Rows are the entities themselves unless setModelClass names a separate row class.
            if (this.instance.modelClass == null) {
                this.instance.modelClass = entityClass;
            }
            return this;
        }

        public Builder<BT, PARENT> setModelClass(final Class<? extends BasicModel<?>> modelClass) {
            this.instance.modelClass = modelClass;
            return this;
        }

        /**
         * For row classes that are views: the row count is taken from the entity's table.
         */
        public Builder<BT, PARENT> setCountOnEntity(final boolean countOnEntity) {
            this.instance.countOnEntity = countOnEntity;
            return this;
        }

        public <BS> CrudLayoutColumnDef.Builder<BT, BS> columnDef() {
            return new CrudLayoutColumnDef.Builder<>(this, this.instance.columnDefs::add);
        }

        public Builder<BT, PARENT> detailsLayoutClass(final Class<? extends CrudDetailsLayout<?>> detailsLayoutClass) {
            this.instance.detailsLayoutClass = detailsLayoutClass;
            return this;
        }

        public PARENT end() {
            this.callback.accept(this.instance);
            return this.parentBuilder;
        }
    }

}
