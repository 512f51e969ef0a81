/*
 * Places a multiselect combo box and a create button side by side in one row, and passes the
 * combo's value, selection, data provider and validation calls straight through to the inner
 * component. Spring builds it as a prototype bean from a CrudLayoutDef, then afterPropertiesSet
 * runs init, which creates both components through componentBuilderFactory. Every delegating
 * method needs init to have run first, because the inner fields are null until then.
 * updateContents reloads all entities of the definition's entity class and keeps the selection,
 * while clearContents empties it.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.HasHelper;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasValidation;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.data.binder.HasFilterableDataProvider;
import com.vaadin.flow.data.binder.HasItemComponents;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.selection.MultiSelect;
import com.vaadin.flow.data.selection.MultiSelectionListener;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.shared.Registration;

import java.util.Collection;
import java.util.Set;

import org.seldania.model.entity.Model;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.gatanaso.MultiselectComboBox;

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@CssImport("./styles/model-combo-box.css")
public class ModelMultiComboBox<T extends Model> extends ModelSelect<T> implements MultiSelect<MultiselectComboBox<T>, T>,
	HasFilterableDataProvider<T, String>,
	HasItemComponents<T>, HasSize, HasValidation, HasHelper, InitializingBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Inner component that every value, selection, validation and provider method forwards to. It
	 * is null until init runs.
	 */
	private MultiselectComboBox<T> modelComboBox;
	private Button createButton;

	public ModelMultiComboBox(CrudLayoutDef<T, T> crudLayoutDef) {
		this.crudLayoutDef = crudLayoutDef;
	}

	/**
	 * Spring calls this after properties are set, so the components exist only from then on.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	/**
	 * Unlike ModelComboBox there are no view or edit buttons. Only the create button sits next to
	 * the combo box.
	 */
	protected void init() {
		this.getContent().addClassName("model-combo-box");
		this.getContent().setPadding(false);
		// The row is a local variable, not a field. After init it can only be reached through
		// getContent.
		final HorizontalLayout comboBoxLayout = new HorizontalLayout();
		comboBoxLayout.setWidth(100, Unit.PERCENTAGE);
		comboBoxLayout.setSpacing(false);
		this.modelComboBox = this.componentBuilderFactory.createMultiselectComboBoxBuilder().setWidth(100, Unit.PERCENTAGE).build();
		// createVisible is read only while the button is built here, so changing the flag later
		// has no effect on this button.
		this.createButton = this.componentBuilderFactory.createButtonBuilder().addClassName("model-combo-box-last-button")
			.setIcon(VaadinIcon.FILE_O.create())
			.setVisible(this.createVisible)
			.build();
		this.createButton.addClickListener(clickEvent -> this.doCreateNew());

		comboBoxLayout.add(this.modelComboBox, this.createButton);
		// Flex grow 1 lets the combo box take all remaining width, while the create button keeps
		// its own size at the row's end.
		comboBoxLayout.setFlexGrow(1, this.modelComboBox);
		this.getContent().add(comboBoxLayout);
	}

	/**
	 * All entities are reloaded on every call. setItems clears the selection, so it is selected
	 * again and targetObject is added to it.
	 */
	@Override
	protected void updateContents(T targetObject) {
		// Example: with A already selected and targetObject B, the two select calls below leave
		// both A and B selected.
		final Set<T> selection = this.modelComboBox.getValue();
		// Unlike ModelComboBox, the items are not sorted, so they appear in the order getAll
		// returns them.
		this.modelComboBox.setItems(this.datasourceServices.getAll(this.crudLayoutDef.getEntityClass()));
		this.modelComboBox.select(selection);
		this.modelComboBox.select(targetObject);
	}

	public void setItemLabelGenerator(ItemLabelGenerator<T> itemLabelGenerator) {
		this.modelComboBox.setItemLabelGenerator(itemLabelGenerator);
	}

	/**
	 * Replaces all items at once. A list or back-end provider can also be given through
	 * setDataProvider.
	 */
	public void setItems(Collection<T> items) {
		this.modelComboBox.setItems(items);
	}

	@Override
	public Set<T> getValue() {
		return this.modelComboBox.getValue();
	}

	public void setErrorMessage(String errorMessage) {
		this.modelComboBox.setErrorMessage(errorMessage);
	}

	public String getErrorMessage() {
		return this.modelComboBox.getErrorMessage();
	}

	public void setInvalid(boolean invalid) {
		this.modelComboBox.setInvalid(invalid);
	}

	public boolean isInvalid() {
		return this.modelComboBox.isInvalid();
	}

	/**
	 * The text typed in the combo box goes to the provider unchanged as its String filter.
	 */
	public void setDataProvider(DataProvider<T, String> dataProvider) {
		this.modelComboBox.setDataProvider(dataProvider);
	}

	/**
	 * filterConverter turns the text typed in the combo box into the filter type C that the
	 * provider expects.
	 */
	public <C> void setDataProvider(DataProvider<T, C> dataProvider, SerializableFunction<String, C> filterConverter) {
		this.modelComboBox.setDataProvider(dataProvider, filterConverter);
	}

	@Override
	public void setValue(Set<T> value) {
		this.modelComboBox.setValue(value);
	}

	public Registration addValueChangeListener(HasValue.ValueChangeListener<? super AbstractField.ComponentValueChangeEvent<MultiselectComboBox<T>, Set<T>>> listener) {
		return this.modelComboBox.addValueChangeListener(listener);
	}

	/**
	 * Applies additions and removals in a single call, instead of one select or deselect call per
	 * item.
	 */
	public void updateSelection(Set<T> addedItems, Set<T> removedItems) {
		this.modelComboBox.updateSelection(addedItems, removedItems);
	}

	public Set<T> getSelectedItems() {
		return this.modelComboBox.getSelectedItems();
	}

	public Registration addSelectionListener(MultiSelectionListener<MultiselectComboBox<T>, T> listener) {
		return this.modelComboBox.addSelectionListener(listener);
	}

	/**
	 * Only the current create button is hidden. The createVisible flag is unchanged.
	 */
	public void hideActions() {
		this.createButton.setVisible(false);
	}

	@Override
	protected void clearContents() {
		// Only the selection is emptied. The loaded items stay until the next updateContents or
		// setItems.
		this.modelComboBox.clear();
	}

	/**
	 * This works only while the data provider is a ListDataProvider. Any other provider makes this
	 * cast throw ClassCastException.
	 */
	public void setFilter(SerializablePredicate<T> filter) {
		((ListDataProvider<T>)this.modelComboBox.getDataProvider()).setFilter(filter);
	}
}
