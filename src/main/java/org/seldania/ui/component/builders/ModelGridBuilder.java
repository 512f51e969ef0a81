/*
 * Prototype-scoped grid builder whose Spring initialization creates a ModelGrid. Its build()
 * narrows the parent's result to ModelGrid.
 */
package org.seldania.ui.component.builders;

import org.seldania.model.BasicModel;
import org.seldania.ui.component.ModelGrid;
import org.seldania.vaadin.ui.builder.GridBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelGridBuilder<BASIC_MODEL extends BasicModel<?>> extends GridBuilder<BASIC_MODEL> {

    @Override
    public void afterPropertiesSet() throws Exception {
        this.instance = new ModelGrid<>();
    }

    @Override
    public ModelGrid<BASIC_MODEL> build() {
        // The cast relies on super.build returning the ModelGrid created in afterPropertiesSet.
        return (ModelGrid<BASIC_MODEL>) super.build();
    }
}
