package org.seldania.ui.layout.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry holding other entries, in display order.
 */
public class MenuGroup extends MenuItem {

    private final List<MenuItem> menuItems = new ArrayList<>();

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public List<MenuItem> getMenuItems() {
        return this.menuItems;
    }

}
