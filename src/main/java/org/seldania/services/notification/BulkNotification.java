/*
 * Plain mutable bean that carries the bulk form's values into
 * NotificationService.sendBulkNotification, which parses recipients with Recipient.valueOf and
 * looks up one title and one text per locale code.
 */
package org.seldania.services.notification;

import org.seldania.model.entity.LocalizedString;
import org.seldania.model.notification.Notification;

/**
 * Form of the bulk insert dialog: one notification to each chosen recipient, in the recipient's
 * language. Recipients holds the name of a Recipient constant.
 */
public class BulkNotification {

    /**
     * ALL_USERS takes every user, while ADMINISTRATORS takes only users with at least one admin
     * role. valueOf throws for any other string, and for null.
     */
    public enum Recipient {
        ALL_USERS, ADMINISTRATORS
    }

    /**
     * Kept as a String, so a value that names no constant only fails when the notifications are
     * sent.
     */
    private String recipients;
    private Notification.NotificationSystem notificationSystem;
    private LocalizedString title;
    private LocalizedString text;

    public String getRecipients() {
        return this.recipients;
    }

    public void setRecipients(final String recipients) {
        this.recipients = recipients;
    }

    public Notification.NotificationSystem getNotificationSystem() {
        return this.notificationSystem;
    }

    public void setNotificationSystem(final Notification.NotificationSystem notificationSystem) {
        this.notificationSystem = notificationSystem;
    }

    public LocalizedString getTitle() {
        return this.title;
    }

    public void setTitle(final LocalizedString title) {
        this.title = title;
    }

    public LocalizedString getText() {
        return this.text;
    }

    public void setText(final LocalizedString text) {
        this.text = text;
    }
}
