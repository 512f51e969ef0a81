/*
 * Builds a multi-select list box over all entities of one model class. The list box is created
 * directly with new during Spring initialization. build() runs the shared builder steps, then
 * renders each item as its toListString text and loads the items through the service manager for
 * the model class.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.listbox.MultiSelectListBox;
import com.vaadin.flow.data.renderer.TextRenderer;


import org.seldania.model.entity.Model;
import org.seldania.services.impl.ServiceManager;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelListBoxBuilder<T extends Model>
        extends SeldaniaComponentBuilder<MultiSelectListBox<T>, ModelListBoxBuilder<T>>
        implements InitializingBean {

    @Autowired
    private ServiceManager serviceManager;

    @Autowired
    protected BackofficeApplicationDef backofficeApplicationDef;

    private Class<T> modelClass;

    public ModelListBoxBuilder(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Created with new rather than taken from the application context, so no crud layout
        // definition is involved.
        this.instance = new MultiSelectListBox<>();
    }

    @Override
    public MultiSelectListBox<T> build() {
        super.build();

        this.instance.setRenderer(
                new TextRenderer<>(model -> model.toListString()));
        // Items stay in the order findAll returns them. Unlike the combo box builder, they are not
        // sorted, and they are read once, when build() runs.
        this.instance.setItems(this.serviceManager.getService(this.modelClass).findAll());

        return this.instance;
    }

    public Class<T> getModelClass() {
        return this.modelClass;
    }

    /**
     * Only affects which service build() queries, so it takes effect if called before build().
     */
    public void setModelClass(Class<T> modelClass) {
        this.modelClass = modelClass;
    }
}
