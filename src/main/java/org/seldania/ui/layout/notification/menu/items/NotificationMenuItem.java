/*
 * Defines a model-based menu item for Notification, placed in the back-office CONFIGURATION menu
 * group.
 */
package org.seldania.ui.layout.notification.menu.items;

import org.seldania.model.notification.Notification;
import org.seldania.ui.layout.menu.BackofficeMenuLayout;
import org.seldania.ui.layout.menu.MenuItemComponent;
import org.seldania.ui.layout.menu.ModelMenuItemDef;

@MenuItemComponent
public class NotificationMenuItem extends ModelMenuItemDef<Notification> {

    public NotificationMenuItem() {
        // Passes Notification.class to the base definition, matching its type parameter.
        super(Notification.class);
        // Set after super because Java requires the super call first in a constructor.
        this.setMenuGroup(BackofficeMenuLayout.BackofficeMenuGroup.CONFIGURATION);
    }
}
