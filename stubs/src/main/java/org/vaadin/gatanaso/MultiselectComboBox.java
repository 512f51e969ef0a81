// Stand-in for the multiselect combo box add-on: Vaadin's MultiSelectComboBox does the work.
package org.vaadin.gatanaso;

import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.HasValidation;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.component.AbstractCompositeField;
import com.vaadin.flow.component.combobox.MultiSelectComboBox;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.selection.MultiSelect;
import com.vaadin.flow.data.selection.MultiSelectionEvent;
import com.vaadin.flow.data.selection.MultiSelectionListener;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.shared.Registration;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * A composite rather than a MultiSelectComboBox subclass, so value change and selection events
 * name MultiselectComboBox as their source, as the callers' listeners expect.
 */
public class MultiselectComboBox<T> extends AbstractCompositeField<MultiSelectComboBox<T>, MultiselectComboBox<T>, Set<T>>
        implements MultiSelect<MultiselectComboBox<T>, T>, HasSize, HasStyle, HasTheme, HasValidation {

    private static final long serialVersionUID = 1L;

    public MultiselectComboBox() {
        super(Collections.emptySet());
        this.getContent().addValueChangeListener(event -> this.setModelValue(event.getValue(), event.isFromClient()));
    }

    @Override
    protected void setPresentationValue(final Set<T> value) {
        this.getContent().setValue(value);
    }

    public void setItems(final Collection<T> items) {
        this.getContent().setItems(items);
    }

    public void setItemLabelGenerator(final ItemLabelGenerator<T> itemLabelGenerator) {
        this.getContent().setItemLabelGenerator(itemLabelGenerator);
    }

    public void setDataProvider(final DataProvider<T, String> dataProvider) {
        this.getContent().setItems(dataProvider);
    }

    public <C> void setDataProvider(final DataProvider<T, C> dataProvider, final SerializableFunction<String, C> filterConverter) {
        this.getContent().setDataProvider(dataProvider, filterConverter);
    }

    public DataProvider<T, ?> getDataProvider() {
        return this.getContent().getDataProvider();
    }

    @Override
    public void updateSelection(final Set<T> addedItems, final Set<T> removedItems) {
        this.getContent().updateSelection(addedItems, removedItems);
    }

    @Override
    public Set<T> getSelectedItems() {
        return this.getContent().getSelectedItems();
    }

    @Override
    public Registration addSelectionListener(final MultiSelectionListener<MultiselectComboBox<T>, T> listener) {
        return this.addValueChangeListener(event -> listener.selectionChange(
                new MultiSelectionEvent<>(this, this, event.getOldValue(), event.isFromClient())));
    }

    @Override
    public void setErrorMessage(final String errorMessage) {
        this.getContent().setErrorMessage(errorMessage);
    }

    @Override
    public String getErrorMessage() {
        return this.getContent().getErrorMessage();
    }

    @Override
    public void setInvalid(final boolean invalid) {
        this.getContent().setInvalid(invalid);
    }

    @Override
    public boolean isInvalid() {
        return this.getContent().isInvalid();
    }
}
