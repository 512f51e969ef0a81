/*
 * Adds the permissions screen to the CONFIGURATION menu group; MenuLayout sorts a group's entries
 * by ascending order, so 6 places it after any entry with a lower order.
 */
package org.seldania.ui.security.layout;

import org.seldania.ui.layout.menu.BackofficeMenuLayout;
import org.seldania.ui.layout.menu.MenuItemComponent;
import org.seldania.ui.layout.menu.MenuItemDef;

/**
 * Placed in CONFIGURATION after binary resources (5).
 */
@MenuItemComponent
public class PermissionsMenuItemDef extends MenuItemDef {

    public PermissionsMenuItemDef() {
        super(PermissionsLayoutDef.class);
        this.setMenuGroup(BackofficeMenuLayout.BackofficeMenuGroup.CONFIGURATION);
        this.setOrder(6);
    }

}
