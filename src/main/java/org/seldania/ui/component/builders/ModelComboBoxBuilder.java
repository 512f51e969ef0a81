/*
 * Builds a ModelComboBox for one entity class. Spring initialization fetches the combo box bean
 * with the crud layout definition for that class and gives it a default label of each item's
 * toListString. build() then runs the shared builder steps, loads all entities of the class
 * through the service manager, sorts them by that list string and sets them as items. The fluent
 * setters forward action visibility, clear-button and label options to the component and return
 * the builder for chaining.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.ItemLabelGenerator;

import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.services.impl.ServiceManager;
import org.seldania.ui.component.ModelComboBox;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasValueBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelComboBoxBuilder<T extends Model>
		extends SeldaniaComponentBuilder<ModelComboBox<T>, ModelComboBoxBuilder<T>>
		implements
		InitializingBean,
		HasSizeBuilder<ModelComboBoxBuilder<T>, ModelComboBox<T>>,
		HasValueBuilder<ModelComboBoxBuilder<T>, ModelComboBox<T>>,
		HasEnabledBuilder<ModelComboBoxBuilder<T>, ModelComboBox<T>> {

	@Autowired
	private ServiceManager serviceManager;

	@Autowired
	protected BackofficeApplicationDef backofficeApplicationDef;

	private Class<T> modelClass;

	/**
	 * The class must be set here because afterPropertiesSet already uses it to look up the crud
	 * layout definition. A later setModelClass changes only which service build() queries, not the
	 * layout definition already passed to the component.
	 */
	public ModelComboBoxBuilder(Class<T> modelClass) {
		this.modelClass = modelClass;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The layout definition is passed as a bean-creation argument, so the combo box is built
		// for this model's crud layout.
		this.instance = this.applicationContext.getBean(ModelComboBox.class, backofficeApplicationDef.getCrudLayoutDef(this.modelClass));
		// The default label is set here, so a setItemLabelGenerator before build keeps its own.
		this.instance.setItemLabelGenerator(model -> model.toListString());
	}

	@Override
	public ModelComboBox<T> build() {
		super.build();

		// Items are queried when build() runs, so they reflect the stored entities at that moment
		// and not later changes.
		List<T> allItems = this.serviceManager.getService(this.modelClass).findAll();
		// Plain String comparison is case-sensitive, so for example "Zeta" sorts before "alpha"
		// because uppercase letters have lower code points.
		allItems.sort((a, b) -> a.toListString().compareTo(b.toListString()));
		this.instance.setItems(allItems);

		return this.instance;
	}

	public Class<T> getModelClass() {
		return this.modelClass;
	}

	public void setModelClass(Class<T> modelClass) {
		this.modelClass = modelClass;
	}

	public ModelComboBoxBuilder<T> hideActions() {
		this.getComponent().hideActions();
		return this;
	}

	public ModelComboBoxBuilder<T> setCreateVisible(boolean createVisible) {
		this.getComponent().setCreateVisible(createVisible);
		return this;
	}

	public ModelComboBoxBuilder<T> setEditVisible(boolean editVisible) {
		this.getComponent().setEditVisible(editVisible);
		return this;
	}

	public ModelComboBoxBuilder<T> setViewVisible(boolean viewVisible) {
		this.getComponent().setViewVisible(viewVisible);
		return this;
	}

    public ModelComboBoxBuilder<T> setViewEmbedded(boolean viewEmbedded) {
        this.getComponent().setViewEmbedded(viewEmbedded);
        return this;
    }

	public ModelComboBoxBuilder<T> setClearButtonVisible(boolean clearButtonVisible) {
		this.getComponent().setClearButtonVisible(clearButtonVisible);
		return this;
	}

	/**
	 * This replaces the default label, but build() still sorts by toListString, so the shown order
	 * may not follow the custom labels.
	 */
	public ModelComboBoxBuilder<T> setItemLabelGenerator(ItemLabelGenerator<T> itemLabelGenerator) {
		this.getComponent().setItemLabelGenerator(itemLabelGenerator);
		return this;
	}
}
