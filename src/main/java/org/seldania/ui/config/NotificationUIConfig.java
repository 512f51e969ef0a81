/*
 * Supplies fallback Spring beans for the notification details form and the bulk insert dialog
 * layout. Each bean is created only when the context holds no other bean of that type, so an
 * application can register its own subclass instead. Prototype scope gives every injection or
 * lookup a new layout instance.
 */
package org.seldania.ui.config;

import org.seldania.ui.layout.notification.details.NotificationDetailsLayout;
import org.seldania.ui.layout.notification.dialog.NotificationsBulkInsertDialogLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class NotificationUIConfig {

    public static final Logger logger = LoggerFactory.getLogger(NotificationUIConfig.class);

    @Bean
    @Scope("prototype")
    @ConditionalOnMissingBean(NotificationDetailsLayout.class)
    public NotificationDetailsLayout notificationDetailsLayout() {
        // Logged on each creation, since prototype scope runs this method once per lookup.
        logger.info("No NotificationDetailsLayout bean found. Creating a default bean.");
        return new NotificationDetailsLayout();
    }

    @Bean
    @Scope("prototype")
    @ConditionalOnMissingBean(NotificationsBulkInsertDialogLayout.class)
    public NotificationsBulkInsertDialogLayout notificationsBulkInsertDialogLayout() {
        logger.info("No NotificationsBulkInsertDialogLayout bean found. Creating a default bean.");
        return new NotificationsBulkInsertDialogLayout();
    }

}
