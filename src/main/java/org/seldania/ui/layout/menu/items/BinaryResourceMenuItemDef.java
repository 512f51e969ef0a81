/*
 * Registers the binary resource table view as a menu item in the CONFIGURATION group with order 5,
 * the highest of the three CONFIGURATION items defined here.
 */
package org.seldania.ui.layout.menu.items;

import org.seldania.model.view.BinaryResourceTableView;
import org.seldania.ui.layout.menu.MenuItemComponent;
import org.seldania.ui.layout.menu.ModelMenuItemDef;

@MenuItemComponent
public class BinaryResourceMenuItemDef extends ModelMenuItemDef<BinaryResourceTableView> {
    public BinaryResourceMenuItemDef() {
        super(BinaryResourceTableView.class);
        this.setMenuGroup("CONFIGURATION");
        this.setOrder(5);
    }
}
