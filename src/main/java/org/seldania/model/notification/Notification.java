/*
 * Entity for one message to one user: a title, a text of up to 4000 characters, the recipient's
 * username, a language and a delivery channel. Hibernate fills the creation date on insert. The
 * sent date, read date and error message have getters but no setters in this class, so they stay
 * null on a new instance until a loaded row fills them.
 */
package org.seldania.model.notification;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.envers.Audited;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.Model;

/**
 * Message for one user, in one language, through one notification system. The sent and read
 * dates and the error message belong to the delivery.
 */
@Entity
@Audited
public class Notification extends Model {

    public enum NotificationSystem {
        EMAIL, PUSH
    }

    private String title;
    @Column(length = 4000)
    private String text;
    /**
     * A plain string, not a relation, so no foreign key ties it to the users table.
     */
    private String username;
    @ManyToOne
    private Language language;
    /**
     * Stored by constant name, so renaming EMAIL or PUSH would leave existing rows unreadable;
     * reordering the constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    private NotificationSystem notificationSystem;
    /**
     * Set by Hibernate at insert and null until the notification is saved.
     */
    @CreationTimestamp
    private LocalDateTime creationDate;
    private LocalDateTime sentDate;
    private LocalDateTime readDate;
    /**
     * Null unless a delivery recorded a failure; there is no setter here.
     */
    private String errorMessage;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public Language getLanguage() {
        return this.language;
    }

    public void setLanguage(final Language language) {
        this.language = language;
    }

    public NotificationSystem getNotificationSystem() {
        return this.notificationSystem;
    }

    public void setNotificationSystem(final NotificationSystem notificationSystem) {
        this.notificationSystem = notificationSystem;
    }

    public LocalDateTime getCreationDate() {
        return this.creationDate;
    }

    public LocalDateTime getSentDate() {
        return this.sentDate;
    }

    public LocalDateTime getReadDate() {
        return this.readDate;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Label for lists and combo boxes; it takes the title.
     */
    @Override
    public String toListString() {
        return this.title;
    }
}
