/*
 * Builds a ModelMultiComboBox for one entity class. Spring initialization fetches the component
 * bean with the crud layout definition for the class and sets a default toListString label.
 * build() runs the shared builder steps and then loads all entities of the class from the service
 * manager as items. Fluent setters pass the create-button visibility and label generator to the
 * component and return the builder.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.ItemLabelGenerator;

import org.seldania.model.entity.Model;
import org.seldania.services.impl.ServiceManager;
import org.seldania.ui.component.ModelMultiComboBox;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasValueBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelMultiComboBoxBuilder<T extends Model>
        extends SeldaniaComponentBuilder<ModelMultiComboBox<T>, ModelMultiComboBoxBuilder<T>>
        implements
        InitializingBean,
        HasValueBuilder<ModelMultiComboBoxBuilder<T>, ModelMultiComboBox<T>>,
        HasEnabledBuilder<ModelMultiComboBoxBuilder<T>, ModelMultiComboBox<T>> {

    @Autowired
    private ServiceManager serviceManager;

    @Autowired
    protected BackofficeApplicationDef backofficeApplicationDef;

    private Class<T> modelClass;

    /**
     * Needed before afterPropertiesSet, which uses the class to pick the crud layout definition.
     * Setting it later only changes the service build() queries.
     */
    public ModelMultiComboBoxBuilder(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The layout definition goes in as a bean-creation argument, tying the component to this
        // model's crud layout.
        this.instance = this.applicationContext.getBean(ModelMultiComboBox.class, backofficeApplicationDef.getCrudLayoutDef(this.modelClass));
        // The default label is set here, so a setItemLabelGenerator before build keeps its own.
        this.instance.setItemLabelGenerator(model -> model.toListString());
    }

    @Override
    public ModelMultiComboBox<T> build() {
        super.build();

        // Items keep findAll's order, unsorted, and are read once when build() runs.
        this.instance.setItems(this.serviceManager.getService(this.modelClass).findAll());

        return this.instance;
    }

    public Class<T> getModelClass() {
        return this.modelClass;
    }

    public void setModelClass(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    public ModelMultiComboBoxBuilder<T> setCreateVisible(boolean createVisible) {
        this.getComponent().setCreateVisible(createVisible);
        return this;
    }

    /**
     * Overrides the toListString default set during initialization, since build() does not reset
     * the label.
     */
    public ModelMultiComboBoxBuilder<T> setItemLabelGenerator(ItemLabelGenerator<T> itemLabelGenerator) {
        this.getComponent().setItemLabelGenerator(itemLabelGenerator);
        return this;
    }
}
