/*
 * Defines the back-office create/read/update/delete layout for notifications: a grid of five text
 * columns whose captions and values come from localized messages, plus the details and table
 * layout classes. The class hands both localization services to its parent, getBackofficeLayoutDef
 * assembles the definition through a chained builder each time it is called, and getModelClass
 * reports the entity type.
 */
package org.seldania.ui.layout.notification.defs;

import java.time.format.DateTimeFormatter;
import java.util.Optional;

import org.seldania.model.notification.Notification;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.defs.LayoutDefComponent;
import org.seldania.ui.layout.defs.ModelLayoutDef;
import org.seldania.ui.layout.notification.details.NotificationDetailsLayout;
import org.seldania.ui.layout.notification.table.NotificationsTableLayout;

@LayoutDefComponent
public class NotificationLayoutDef extends ModelLayoutDef<Notification> {

    /**
     * Day-month-year with a 24-hour clock and seconds; used for the sent-date grid column.
     */
    public static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    public NotificationLayoutDef(LocalizedMessageService messageSource, LocalizedObjectService localizedObjectService) {
        super(messageSource, localizedObjectService);
    }

    /**
     * Captions are suppliers, so each message is looked up when the supplier runs, not when the
     * definition is built. The system and sent-date columns map a null value to an empty string
     * instead of failing. A system value becomes the key "notification.notificationSystem."
     * followed by its enum constant name, so every constant needs its own message. A sent date is
     * rendered with zero-padded day and month, a four-digit year and a 24-hour time.
     */
    @Override
    public CrudLayoutDef<Notification, Notification> getBackofficeLayoutDef() {
        // Each column id matches its caption message key. Details and table views use the
        // notification-specific layout classes.
        return CrudLayoutDef.builderEntity()
                .setId("notification")
                .setNameSupplier(() -> this.messageSource.getMessage("table.notification"))

                .<Notification>modelGridDef()
                .setEntityClass(Notification.class)
                .<String>columnDef()
                .setId("notification.title")
                .setCaptionSupplier(() -> this.messageSource.getMessage("notification.title"))
                .setValueProvider(item -> item.getTitle())
                .end()
                .<String>columnDef()
                .setId("notification.text")
                .setCaptionSupplier(() -> this.messageSource.getMessage("notification.text"))
                .setValueProvider(item -> item.getText())
                .end()
                .<String>columnDef()
                .setId("notification.user")
                .setCaptionSupplier(() -> this.messageSource.getMessage("notification.user"))
                .setValueProvider(item -> item.getUsername())
                .end()
                .<String>columnDef()
                .setId("notification.notificationSystem")
                .setCaptionSupplier(() -> this.messageSource.getMessage("notification.notificationSystem"))
                .setValueProvider(item -> Optional.ofNullable(item.getNotificationSystem()).map(system -> this.messageSource.getMessage("notification.notificationSystem." + system.name())).orElse(""))
                .end()
                .<String>columnDef()
                .setId("notification.sentDate")
                .setCaptionSupplier(() -> this.messageSource.getMessage("notification.sentDate"))
                .setValueProvider(item -> Optional.ofNullable(item.getSentDate()).map(DATETIME_FORMATTER::format).orElse(""))
                .end()

                .detailsLayoutClass(NotificationDetailsLayout.class)
                .end()

                .tableLayoutVerticalConfig()
                .tableLayoutClass(NotificationsTableLayout.class)

                .build();
    }

    /**
     * Returns the same class literal that the grid definition passes to setEntityClass; the two
     * should stay in step with the generic parameter.
     */
    @Override
    public Class<Notification> getModelClass() {
        return Notification.class;
    }
}
