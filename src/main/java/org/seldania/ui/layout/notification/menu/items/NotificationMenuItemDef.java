/*
 * Registers Notification as a menu entry in the CONFIGURATION group through the generic model menu
 * definition.
 */
package org.seldania.ui.layout.notification.menu.items;

import org.seldania.model.notification.Notification;
import org.seldania.ui.layout.menu.MenuItemComponent;
import org.seldania.ui.layout.menu.ModelMenuItemDef;

@MenuItemComponent
public class NotificationMenuItemDef extends ModelMenuItemDef<Notification> {

    public NotificationMenuItemDef() {
        super(Notification.class);
        this.setMenuGroup("CONFIGURATION");
    }
}
