// Stand-in for the app-layout add-on's notification holder.
package com.github.appreciated.app.layout.addons.notification;

import java.util.function.Consumer;

/**
 * The stand-in layout shows no notification list, so nothing can be clicked and the listener is
 * not kept.
 */
public class DefaultNotificationHolder {

    public DefaultNotificationHolder(final Consumer<Object> clickListener) {
    }
}
