/*
 * Menu item definition bound to a model class: the constructor passes the class to the superclass,
 * and getModelClass reads it back typed.
 */
package org.seldania.ui.layout.menu;

import org.seldania.model.BasicModel;

public abstract class ModelMenuItemDef<MODEL extends BasicModel<Long>> extends MenuItemDef {

    public ModelMenuItemDef(final Class<MODEL> modelClass) {
        super(modelClass);
    }

    @SuppressWarnings("unchecked")
    public Class<MODEL> getModelClass() {
        return (Class<MODEL>) this.getLayoutDefClass();
    }
}
