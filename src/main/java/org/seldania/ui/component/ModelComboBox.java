/*
 * Wraps an entity combo box as one field, with view, edit and create buttons beside it and an
 * optional read-only details panel below it. Spring builds it as a prototype bean and calls
 * afterPropertiesSet, which runs init to build the layout. Value, items and read-only state are
 * passed through to the inner combo box. Each value change goes through doValueChanged, which
 * refreshes or hides the details panel and recomputes which buttons are enabled. updateContents
 * reloads every entity of the definition's entity class before selecting the target.
 */
package org.seldania.ui.component;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasEnabled;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.HasValueAndElement;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.combobox.dataview.ComboBoxDataView;
import com.vaadin.flow.component.combobox.dataview.ComboBoxLazyDataView;
import com.vaadin.flow.component.combobox.dataview.ComboBoxListDataView;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.data.provider.BackEndDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.HasDataView;
import com.vaadin.flow.data.provider.HasLazyDataView;
import com.vaadin.flow.data.provider.HasListDataView;
import com.vaadin.flow.data.provider.InMemoryDataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.renderer.Renderer;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.shared.Registration;

import java.util.Comparator;
import java.util.stream.Collectors;

import org.seldania.model.entity.Model;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p>Component that allows selecting an entity with a combo box.</p>
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@CssImport("./styles/model-combo-box.css")
public class ModelComboBox<T extends Model> extends ModelSelect<T> implements HasSize, HasEnabled, HasValueAndElement<AbstractField.ComponentValueChangeEvent<ComboBox<T>, T>, T>,
	HasDataView<T, String, ComboBoxDataView<T>>, HasListDataView<T, ComboBoxListDataView<T>>, HasLazyDataView<T, String, ComboBoxLazyDataView<T>>,
	InitializingBean {

	private static final long serialVersionUID = 1L;

	HorizontalLayout comboBoxLayout;
	ComboBox<T> modelComboBox;
	private Button editButton;
	private Button viewButton;
	/**
	 * init reads these two flags only once, so calling the setters after init leaves the buttons
	 * as they were; hideActions is the way to hide them later.
	 */
	private boolean editVisible = true;
	private boolean viewVisible = true;
	/**
	 * doView reads this on each click, so it can change at any time: true toggles the panel inside
	 * this component, false opens a dialog.
	 */
	private boolean viewEmbedded = true;

	/**
	 * The components are built only in init, so no delegating method may be called before
	 * afterPropertiesSet has run, because they all read modelComboBox.
	 */
	public ModelComboBox(CrudLayoutDef<T, T> crudLayoutDef) {
		this.crudLayoutDef = crudLayoutDef;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	protected void init() {
		this.getContent().addClassName("model-combo-box");
		this.getContent().setPadding(false);
		this.comboBoxLayout = new HorizontalLayout();
		this.comboBoxLayout.setWidth(100, Unit.PERCENTAGE);
		this.comboBoxLayout.setSpacing(false);
		// The inner combo box fills the row's width, and the flex grow set below lets it take
		// whatever space the buttons leave.
		this.modelComboBox = this.componentBuilderFactory.createComboBoxBuilder().setWidth(100, Unit.PERCENTAGE).build();
		this.modelComboBox.addValueChangeListener(event -> {
			this.doValueChanged(event.getValue());
		});
		// View and edit start disabled because there is no value yet. refreshButtonsEnabled
		// enables them once a value is set.
		this.viewButton = this.componentBuilderFactory.createButtonBuilder().addClassName("model-combo-box-button")
			.setIcon(VaadinIcon.EYE.create())
			.setVisible(this.viewVisible)
			.setEnabled(false)
			.build();
		this.viewButton.addClickListener(event -> this.doView());
		this.editButton = this.componentBuilderFactory.createButtonBuilder().addClassName("model-combo-box-button")
			.setIcon(VaadinIcon.PENCIL.create())
			.setVisible(this.editVisible)
			.setEnabled(false)
			.build();
		this.editButton.addClickListener(event -> this.doEdit());
		// The create button has no initial enabled state of its own. Only refreshButtonsEnabled
		// changes it.
		this.createButton = this.componentBuilderFactory.createButtonBuilder().addClassName("model-combo-box-last-button")
			.setIcon(VaadinIcon.FILE_O.create())
			.setVisible(this.createVisible)
			.build();
		this.createButton.addClickListener(clickEvent -> this.doCreateNew());

		// The order of the arguments is the left-to-right order on screen: combo box, view, edit,
		// create.
		this.comboBoxLayout.add(this.modelComboBox, this.viewButton, this.editButton, this.createButton);
		this.comboBoxLayout.setFlexGrow(1, this.modelComboBox);
		this.getContent().add(this.comboBoxLayout);
	}

	/**
	 * A null value clears and hides the panel. A non-null value refreshes the panel only if it is
	 * already showing, so picking an item never opens it.
	 */
	private void doValueChanged(T item) {
		if (item == null) {
			this.hideDetails();
			this.refreshButtonsEnabled();
		} else {
			if (this.detailsLayout != null && this.detailsLayout.isVisible()) {
				this.refreshDetails(item);
			}
			this.refreshButtonsEnabled();
		}
	}

	private void doView() {
		if (this.viewEmbedded) {
			this.switchDetails();
		} else {
			this.openViewDialog();
		}
	}

	/**
	 * Not embedded, the details open read-only in a dialog that Esc or an outside click closes.
	 */
	private void openViewDialog() {
		final EnhancedDialog dialog = new EnhancedDialog();
		dialog.setHeader(this.crudLayoutDef.getName());
		final CrudDetailsLayout<T> viewLayout = this.createDetailsLayout(false);
		viewLayout.updateFields(this.getValue());
		viewLayout.setEnabled(false);
		dialog.setContent(viewLayout);
		dialog.open();
	}

	/**
	 * The edit button is enabled only when the combo box holds a value, so the dialog always gets
	 * the current selection.
	 */
	private void doEdit() {
		this.openEditDialog(this.getValue());
	}

	/**
	 * The fields are cleared before the panel is hidden, so the previous entity is not left in it.
	 * This runs even if no panel was ever created, and then it only resets the icon.
	 */
	void hideDetails() {
		if (this.detailsLayout != null) {
			this.refreshDetails(null);
			this.detailsLayout.setVisible(false);
		}
		this.viewButton.setIcon(VaadinIcon.EYE.create());
	}

	/**
	 * The panel is created on first show and added below the combo row; later calls reuse it. It
	 * is disabled so it stays read-only, and the eye-slash icon shows that the next click hides
	 * it.
	 */
	private void showDetails() {
		if (this.detailsLayout == null) {
			this.detailsLayout = this.createDetailsLayout(false);
			this.getContent().add(this.detailsLayout);
		}
		this.refreshDetails(this.modelComboBox.getValue());
		this.detailsLayout.setEnabled(false);
		this.detailsLayout.setVisible(true);
		this.viewButton.setIcon(VaadinIcon.EYE_SLASH.create());
	}

	private void refreshDetails(T item) {
		this.detailsLayout.updateFields(item);
	}

	/**
	 * The toggle keys on panel visibility, so a panel hidden by hideDetails opens again on the
	 * next click.
	 */
	protected void switchDetails() {
		if (this.detailsLayout != null && this.detailsLayout.isVisible()) {
			this.hideDetails();
		} else {
			this.showDetails();
		}
	}

	/**
	 * Disabled beats read-only, which beats editable. For example, an enabled, editable, empty
	 * combo box leaves only create enabled, while a read-only one with a value leaves only view
	 * enabled.
	 */
	private void refreshButtonsEnabled() {
		if (!this.modelComboBox.isEnabled()) {
			this.viewButton.setEnabled(false);
			this.editButton.setEnabled(false);
			this.createButton.setEnabled(false);
		} else if (this.modelComboBox.isReadOnly()) {
			if (this.modelComboBox.isEmpty()) {
				this.viewButton.setEnabled(false);
			} else {
				this.viewButton.setEnabled(true);
			}
			this.editButton.setEnabled(false);
			this.createButton.setEnabled(false);
		} else {
			if (this.modelComboBox.isEmpty()) {
				this.viewButton.setEnabled(false);
				this.editButton.setEnabled(false);
				this.createButton.setEnabled(true);
			} else {
				this.viewButton.setEnabled(true);
				this.editButton.setEnabled(true);
				this.createButton.setEnabled(true);
			}
		}
	}

	/**
	 * The data provider must be a ListDataProvider, as updateContents sets, or the cast throws; a
	 * lazy provider set through setItems breaks this.
	 */
	public void setFilter(SerializablePredicate<T> filter) {
		((ListDataProvider<T>) this.modelComboBox.getDataProvider()).setFilter(filter);
	}

	/**
	 * The listener runs in addition to doView; it does not replace it.
	 */
	public Registration addViewModelClickListener(ComponentEventListener<ClickEvent<Button>> listener) {
		return this.viewButton.addClickListener(listener);
	}

	public boolean isEditVisible() {
		return this.editVisible;
	}

	public void setEditVisible(boolean editVisible) {
		this.editVisible = editVisible;
	}

	public boolean isViewVisible() {
		return this.viewVisible;
	}

	public void setViewVisible(boolean viewVisible) {
		this.viewVisible = viewVisible;
	}

	public void setViewEmbedded(boolean viewEmbedded) {
		this.viewEmbedded = viewEmbedded;
	}

	/**
	 * This hides all three buttons whatever the visible flags say, and it leaves the flags
	 * unchanged.
	 */
	public void hideActions() {
		this.viewButton.setVisible(false);
		this.editButton.setVisible(false);
		this.createButton.setVisible(false);
	}

	@Override
	protected void clearContents() {
		// When a value was set, clearing fires the value listener with null, which hides the
		// details and disables view and edit.
		this.modelComboBox.clear();
	}

	/**
	 * All entities are reloaded on every call, sorted by toListString as the builder sorts them.
	 * Items are set before the value so the value is among them. hideDetails runs last so the panel
	 * is always closed afterwards, even if the value change refreshed it.
	 */
	@Override
	protected void updateContents(T targetObject) {
		this.modelComboBox.setItems(new ListDataProvider<>(this.datasourceServices.getAll(this.crudLayoutDef.getEntityClass()).stream()
				.sorted(Comparator.comparing(Model::toListString)).collect(Collectors.toList())));
		// Setting the value fires doValueChanged, which refreshes the buttons for the new
		// selection.
		this.modelComboBox.setValue(targetObject);

		this.hideDetails();
	}

	/*
	Basic properties
	 */
	@Override
	public ComboBoxLazyDataView<T> setItems(BackEndDataProvider<T, String> dataProvider) {
		// Each setItems overload hands the provider to the inner combo box and returns its view.
		// Items set this way stay only until updateContents loads new ones.
		return this.modelComboBox.setItems(dataProvider);
	}

	@Override
	public ComboBoxLazyDataView<T> getLazyDataView() {
		return this.modelComboBox.getLazyDataView();
	}

	@Override
	public ComboBoxListDataView<T> setItems(ListDataProvider<T> dataProvider) {
		return this.modelComboBox.setItems(dataProvider);
	}

	@Override
	public ComboBoxListDataView<T> getListDataView() {
		return this.modelComboBox.getListDataView();
	}

	@Override
	public ComboBoxDataView<T> setItems(DataProvider<T, String> dataProvider) {
		return this.modelComboBox.setItems(dataProvider);
	}

	@Deprecated
	@Override
	public ComboBoxDataView<T> setItems(InMemoryDataProvider<T> dataProvider) {
		return this.modelComboBox.setItems(dataProvider);
	}

	@Override
	public ComboBoxDataView<T> getGenericDataView() {
		return this.modelComboBox.getGenericDataView();
	}

	@Override
	public void setValue(T value) {
		this.modelComboBox.setValue(value);
	}

	@Override
	public T getValue() {
		return this.modelComboBox.getValue();
	}

	@Override
	public T getEmptyValue() {
		return this.modelComboBox.getEmptyValue();
	}

	public void setClearButtonVisible(boolean clearButtonVisible) {
		this.modelComboBox.setClearButtonVisible(clearButtonVisible);
	}

	public void setItemLabelGenerator(ItemLabelGenerator<T> itemLabelGenerator) {
		this.modelComboBox.setItemLabelGenerator(itemLabelGenerator);
	}

	/**
	 * This goes through the same value listeners as setValue, so buttons and details update here
	 * too.
	 */
	protected void setPresentationValue(T newPresentationValue) {
		this.modelComboBox.setValue(newPresentationValue);
	}

	/*
	HasValue properties
	 */
	public void setRequiredIndicatorVisible(boolean required) {
		this.modelComboBox.setRequiredIndicatorVisible(required);
	}

	public boolean isRequiredIndicatorVisible() {
		return this.modelComboBox.isRequiredIndicatorVisible();
	}

	/**
	 * The buttons follow at once, since a binder makes the field read-only after reading the value.
	 */
	public void setReadOnly(boolean readOnly) {
		this.modelComboBox.setReadOnly(readOnly);
		this.refreshButtonsEnabled();
	}

	public boolean isReadOnly() {
		return this.modelComboBox.isReadOnly();
	}

	/**
	 * Events come from the inner ComboBox, so their source is that ComboBox and not this
	 * component.
	 */
	public Registration addValueChangeListener(HasValue.ValueChangeListener<? super AbstractField.ComponentValueChangeEvent<ComboBox<T>, T>> listener) {
		return this.modelComboBox.addValueChangeListener(listener);
	}

	public void setRenderer(Renderer<T> renderer) {
		this.modelComboBox.setRenderer(renderer);
	}
}
