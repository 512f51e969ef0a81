/*
 * Saves notifications edited one at a time, and fans a bulk form out into one saved notification
 * per recipient user. The bulk send returns how many users were attempted, how many got a
 * notification and how many were skipped. A single notification is saved through CrudServices. The
 * bulk path writes straight to the notification repository, inside one transaction for the whole
 * loop.
 */
package org.seldania.services.notification;

import org.apache.commons.lang3.StringUtils;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.User;
import org.seldania.model.notification.Notification;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.repository.NotificationRepository;
import org.seldania.services.DatasourceServices;
import org.seldania.services.impl.CrudServices;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NotificationService {

    @Autowired
    private CrudServices crudServices;

    @Autowired
    private NotificationRepository notificationRepository;

    @Autowired
    private LanguageRepository languageRepository;

    @Autowired
    private DatasourceServices datasourceServices;

    /**
     * Takes the details layout's target as it comes, untyped.
     */
    public Notification save(final Object target) {
        // The cast throws ClassCastException for a target that is not a Notification.
        return this.crudServices.save((Notification) target);
    }

    /**
     * Creates one notification per recipient, with the title and text of the recipient's language
     * (the default language for a user without one). A recipient whose language lacks the title or
     * the text gets none and counts as an error.
     */
    @Transactional
    public SendBulkNotificationStats sendBulkNotification(final BulkNotification bulkNotification) {
        // Fails here, before anything is saved, when recipients names no Recipient constant.
        final BulkNotification.Recipient recipient = BulkNotification.Recipient.valueOf(bulkNotification.getRecipients());
        // Read once for all users. If it is null, a user without a language gets no title or text
        // and counts as an error.
        final Language defaultLanguage = this.languageRepository.findByDefaultLanguageTrue();
        int total = 0;
        int success = 0;
        for (final User user : this.datasourceServices.getAll(User.class)) {
            // Non-admins are skipped before total is incremented, so they count neither as sent
            // nor as errors.
            if (recipient == BulkNotification.Recipient.ADMINISTRATORS && user.getRoles().stream().noneMatch(Role::isAdmin)) {
                continue;
            }
            total++;
            final Language language = user.getLanguage() != null ? user.getLanguage() : defaultLanguage;
            // A null language leaves title and text null, so the check below skips the user.
            final String title = language == null ? null : bulkNotification.getTitle().get(language.getLocaleCode());
            final String text = language == null ? null : bulkNotification.getText().get(language.getLocaleCode());
            // Also rejects empty or whitespace-only text. The user is already in total but not in
            // success, so counts as an error.
            if (StringUtils.isAnyBlank(title, text)) {
                continue;
            }
            final Notification notification = new Notification();
            notification.setUsername(user.getUsername());
            notification.setLanguage(language);
            notification.setNotificationSystem(bulkNotification.getNotificationSystem());
            notification.setTitle(title);
            notification.setText(text);
            this.notificationRepository.save(notification);
            success++;
        }
        // errorCount is derived. For example, 5 administrators of whom 2 lack a translation give
        // 5, 3 and 2.
        return new SendBulkNotificationStats(total, success, total - success);
    }

    /**
     * Immutable result of one bulk send. totalCount always equals successCount plus errorCount.
     */
    public static class SendBulkNotificationStats {

        private final int totalCount;
        private final int successCount;
        private final int errorCount;

        public SendBulkNotificationStats(final int totalCount, final int successCount, final int errorCount) {
            this.totalCount = totalCount;
            this.successCount = successCount;
            this.errorCount = errorCount;
        }

        public int getTotalCount() {
            return this.totalCount;
        }

        public int getSuccessCount() {
            return this.successCount;
        }

        public int getErrorCount() {
            return this.errorCount;
        }
    }
}
