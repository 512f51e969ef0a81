/*
 * Holds the settings of one grid column over BasicModel rows, filled through a fluent Builder that
 * writes straight into a single instance. The builder is used either alone, ending with build, or
 * nested in a ModelGridDef.Builder. In the nested form, end hands the column to the parent's
 * callback and returns the parent so chaining continues. Settings never set stay null, and the
 * getters pass them on unchanged.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.data.renderer.Renderer;
import com.vaadin.flow.function.SerializableComparator;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.ValueProvider;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.LocalizedString;
import org.seldania.ui.renderer.BooleanRenderer;

public class CrudLayoutColumnDef<BASIC_MODEL extends BasicModel<?>, COLUMN_TYPE> {

    public enum Order {
        ASC,
        DESC;
    }

    public static Builder<?, ?> builder() {
        return new Builder<>();
    }

    public static class Builder<BT extends BasicModel<?>, BS> {
        /**
         * Every setter writes into this one instance and build returns it, so setters called after
         * build still change the returned column.
         */
        private final CrudLayoutColumnDef<BT, BS> instance = new CrudLayoutColumnDef<>();
        private     ModelGridDef.Builder<BT, ?>   parentBuilder;
        private Consumer<CrudLayoutColumnDef<BT, BS>> callback;

        /**
         * With this constructor, parentBuilder and callback stay null, so end would throw
         * NullPointerException; use build instead.
         */
        public Builder() {}

        public Builder(final ModelGridDef.Builder<BT, ?> parentBuilder, final Consumer<CrudLayoutColumnDef<BT, BS>> callback) {
            this.parentBuilder = parentBuilder;
            this.callback = callback;
        }

        public Builder<BT, BS> setId(final String id) {
            this.instance.id = id;
            return this;
        }

        public Builder<BT, BS> setValueProvider(final ValueProvider<BT, BS> valueProvider) {
            this.instance.valueProvider = valueProvider;
            return this;
        }

        public Builder<BT, BS> setCaptionSupplier(final Supplier<String> captionSupplier) {
            this.instance.captionSupplier = captionSupplier;
            return this;
        }

        @Deprecated
        public Builder<BT, BS> setCaption(final String caption) {
            // Wraps the fixed text in a supplier so getCaption reads it the same way as a computed
            // caption.
            this.instance.captionSupplier = () -> {
                return caption;
            };
            return this;
        }

        @Deprecated
        public Builder<BT, BS> setReturnType(final Class<?> returnType) {
            // isAssignableFrom is true for Boolean and its supertypes, so Object.class also
            // installs a BooleanRenderer. The renderer reads the value provider set so far, so
            // setValueProvider must be called first.
            if (returnType.isAssignableFrom(Boolean.class)) {
                this.instance.renderer = new BooleanRenderer<>((ValueProvider<BT, Boolean>) this.instance.getValueProvider());
            }
            this.instance.returnType = returnType;
            return this;
        }

        public Builder<BT, BS> setRenderer(final Renderer<BT> renderer) {
            this.instance.renderer = renderer;
            return this;
        }

        /**
         * order holds one value: the later of setOrderAsc and setOrderDesc wins, and with neither
         * it stays null.
         */
        public Builder<BT, BS> setOrderAsc() {
            this.instance.order = Order.ASC;
            return this;
        }

        public Builder<BT, BS> setOrderDesc() {
            this.instance.order = Order.DESC;
            return this;
        }

        public Builder<BT, BS> setSortProperties(final String[] sortProperties) {
            // The array is stored as passed.
            this.instance.sortProperties = sortProperties;
            return this;
        }

        public Builder<BT, BS> setComparator(final SerializableComparator<BT> comparator) {
            this.instance.comparator = comparator;
            return this;
        }

        public Builder<BT, BS> setLocalizedValueProvider(final Function<BT, LocalizedString> localizedValueProvider) {
            this.instance.localizedValueProvider = localizedValueProvider;
            return this;
        }

        public Builder<BT, BS> setTooltipGenerator(final SerializableFunction<BT, String> tooltipGenerator) {
            this.instance.tooltipGenerator = tooltipGenerator;
            return this;
        }

        public Builder<BT, BS> setTextAlign(final ColumnTextAlign textAlign) {
            this.instance.textAlign = textAlign;
            return this;
        }

        /**
         * Boxed into the Integer field, which stays null until this is called.
         */
        public Builder<BT, BS> setFlexGrow(final int flexGrow) {
            this.instance.flexGrow = flexGrow;
            return this;
        }

        public CrudLayoutColumnDef<BT, BS> build() {
            return this.instance;
        }

        public ModelGridDef.Builder<BT, ?> end() {
            // The callback receives the same instance that build would return.
            this.callback.accept(this.instance);
            return this.parentBuilder;
        }
    }

    private String                                 id;
    private ValueProvider<BASIC_MODEL, COLUMN_TYPE> valueProvider;
    private Supplier<String>                       captionSupplier;
    @Deprecated
    private Class<?>                               returnType;
    /**
     * Set either directly or by setReturnType for boolean columns; the later call wins.
     */
    private Renderer<BASIC_MODEL> renderer;
    private Order                                  order;
    private String[]                               sortProperties;
    private SerializableComparator<BASIC_MODEL>     comparator;
    private Function<BASIC_MODEL, LocalizedString> localizedValueProvider;
    private ColumnTextAlign                        textAlign;
    private SerializableFunction<BASIC_MODEL, String>            tooltipGenerator;
    private Integer                                flexGrow;

    public String getId() {
        return this.id;
    }

    public ValueProvider<BASIC_MODEL, ?> getValueProvider() {
        return this.valueProvider;
    }
    
    public String getCaption() {
        // The supplier runs on every call, so a computed caption reflects its current result. With
        // no supplier the result is null, while a supplier returning null makes toString throw
        // NullPointerException.
        return Optional.ofNullable(this.captionSupplier).map(f -> f.get().toString()).orElse(null);
    }
    
    public Supplier<String> getCaptionSupplier() {
        return this.captionSupplier;
    }

    @Deprecated
    public Class<?> getReturnType() {
        return this.returnType;
    }

    public Renderer<BASIC_MODEL> getRenderer() {
        return this.renderer;
    }

    public Order getOrder() {
        return this.order;
    }

    /**
     * Both order checks are false when no order was set.
     */
    public boolean isOrderAsc() {
        return Order.ASC == this.order;
    }

    public boolean isOrderDesc() {
        return Order.DESC == this.order;
    }

    public String[] getSortProperties() {
        return this.sortProperties;
    }

    public SerializableComparator<BASIC_MODEL> getComparator() {
        return this.comparator;
    }

    public Function<BASIC_MODEL, LocalizedString> getLocalizedValueProvider() {
        return this.localizedValueProvider;
    }

    public SerializableFunction<BASIC_MODEL, String> getTooltipGenerator() {
        return this.tooltipGenerator;
    }

    public ColumnTextAlign getTextAlign() {
        return this.textAlign;
    }

    public Integer getFlexGrow() {
        return this.flexGrow;
    }

}
