package org.seldania.ui.layout.menu;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Image;

import org.seldania.ui.layout.BackofficeLayoutDef;

/**
 * A menu entry that opens a screen. Its id, the screen's id, names its MENU secured object.
 */
public class MenuItem {

    protected String id;

    protected String name;

    private BackofficeLayoutDef layoutDef;

    protected MenuItem() {
    }

    /**
     * The name is read here, in the locale of the menu being built.
     */
    public MenuItem(final BackofficeLayoutDef layoutDef) {
        this.layoutDef = layoutDef;
        this.id = layoutDef.getId();
        this.name = layoutDef.getName();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The screen's image, or none. A new component on each call, since a component can sit in one
     * place only.
     */
    public Component getIcon() {
        return this.layoutDef == null || this.layoutDef.getImageName() == null ? null : new Image(this.layoutDef.getImageName(), this.name);
    }

    public BackofficeLayoutDef getLayoutDef() {
        return this.layoutDef;
    }

}
