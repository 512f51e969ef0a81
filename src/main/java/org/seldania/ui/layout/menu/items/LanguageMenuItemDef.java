/*
 * Registers the Language entity as a menu item in the CONFIGURATION group with order 3, the lowest
 * of the three CONFIGURATION items defined here.
 */
package org.seldania.ui.layout.menu.items;

import org.seldania.model.entity.Language;
import org.seldania.ui.layout.menu.MenuItemComponent;
import org.seldania.ui.layout.menu.ModelMenuItemDef;

@MenuItemComponent
public class LanguageMenuItemDef extends ModelMenuItemDef<Language> {
    public LanguageMenuItemDef() {
        super(Language.class);
        this.setMenuGroup("CONFIGURATION");
        this.setOrder(3);
    }
}
