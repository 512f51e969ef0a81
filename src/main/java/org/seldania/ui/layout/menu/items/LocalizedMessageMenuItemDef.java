/*
 * Registers the LocalizedMessage entity as a menu item in the CONFIGURATION group with order 4,
 * between the Language item (3) and the binary resource item (5).
 */
package org.seldania.ui.layout.menu.items;

import org.seldania.model.entity.LocalizedMessage;
import org.seldania.ui.layout.menu.MenuItemComponent;
import org.seldania.ui.layout.menu.ModelMenuItemDef;

@MenuItemComponent
public class LocalizedMessageMenuItemDef extends ModelMenuItemDef<LocalizedMessage> {
    public LocalizedMessageMenuItemDef() {
        super(LocalizedMessage.class);
        this.setMenuGroup("CONFIGURATION");
        this.setOrder(4);
    }
}
