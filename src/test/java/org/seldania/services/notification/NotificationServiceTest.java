/*
 * Sends a bulk email notification to all users and then to administrators only, checking the
 * per-recipient counts and that each notification is written in its recipient's language. Titles
 * and texts are built from each language's locale code, so a stored title names the language it
 * was taken from.
 */
package org.seldania.services.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.User;
import org.seldania.model.notification.Notification;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.repository.NotificationRepository;
import org.seldania.model.repository.UserRepository;
import org.seldania.services.DatasourceServices;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class NotificationServiceTest {

    @Autowired
    private NotificationService notificationService;
    @Autowired
    private NotificationRepository notificationRepository;
    @Autowired
    private LanguageRepository languageRepository;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private DatasourceServices datasourceServices;

    @Test
    void bulkNotificationCountsEachRecipientAndUsesItsLanguage() {
        // Every user is a recipient, so this is the expected total.
        final int users = this.datasourceServices.getAll(User.class).size();
        final BulkNotification bulk = new BulkNotification();
        // Recipients are given as the enum constant's name.
        bulk.setRecipients(BulkNotification.Recipient.ALL_USERS.name());
        bulk.setNotificationSystem(Notification.NotificationSystem.EMAIL);
        bulk.setTitle(this.texts("title-"));
        bulk.setText(this.texts("text-"));

        NotificationService.SendBulkNotificationStats stats = this.notificationService.sendBulkNotification(bulk);
        // Every user succeeds: total and success both equal the user count, and errors are zero.
        assertEquals(List.of(users, users, 0), List.of(stats.getTotalCount(), stats.getSuccessCount(), stats.getErrorCount()));
        // If admin's locale code is en, the expected title is title-en.
        final String adminTitle = "title-" + this.userRepository.findByUsername("admin").getLanguage().getLocaleCode();
        assertTrue(this.notificationRepository.findAll().stream().anyMatch(n -> "admin".equals(n.getUsername()) && adminTitle.equals(n.getTitle())));

        // Administrators only, and a text left empty in every language: each of them is an error.
        bulk.setRecipients(BulkNotification.Recipient.ADMINISTRATORS.name());
        // The titles keep their texts; only the body becomes empty in every language.
        bulk.setText(this.texts(""));
        stats = this.notificationService.sendBulkNotification(bulk);
        // Administrators are some of the users but not all of them.
        assertTrue(stats.getTotalCount() > 0 && stats.getTotalCount() < users);
        // Every administrator's notification counts as an error, none as a success.
        assertEquals(List.of(0, stats.getTotalCount()), List.of(stats.getSuccessCount(), stats.getErrorCount()));
    }

    // The prefix and the code in every language; an empty prefix gives empty texts.
    private LocalizedString texts(final String prefix) {
        final LocalizedString texts = new LocalizedString();
        // With prefix title- and codes ca and en this gives title-ca and title-en; with an empty
        // prefix both are empty strings, not the bare codes.
        this.languageRepository.findAll().forEach(language -> texts.set(language.getLocaleCode(), prefix.isEmpty() ? "" : prefix + language.getLocaleCode()));
        return texts;
    }
}
