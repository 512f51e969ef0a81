/*
 * Checks that saving an entity through its service refreshes only the snapshot panels registered
 * for that entity's class. Mock panels are registered with the shared manager bean for
 * Notification and for Language, then a Notification is saved. Only the Notification panel's
 * versions grid should be refreshed.
 */
package org.seldania.ui.component.snapshot;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.notification.Notification;
import org.seldania.services.notification.NotificationService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class SnapshotsPanelManagerTest {

    @Autowired
    private SnapshotsPanelManager snapshotsPanelManager;
    @Autowired
    private NotificationService notificationService;

    @Test
    @SuppressWarnings("unchecked")
    void aNewVersionRefreshesThePanelsOfItsClass() {
        final SnapshotsPanel<Notification> notificationPanel = mock(SnapshotsPanel.class);
        final SnapshotsPanel<Language> languagePanel = mock(SnapshotsPanel.class);
        // Panels are registered per entity class, and the save below must reach the manager
        // through the service without any further call.
        this.snapshotsPanelManager.registerPanel(Notification.class, notificationPanel);
        this.snapshotsPanelManager.registerPanel(Language.class, languagePanel);

        final Notification notification = new Notification();
        notification.setTitle("new");
        this.notificationService.save(notification);

        // verify without a count checks that exactly one refresh happened on the Notification
        // panel.
        verify(notificationPanel).refreshVersionsGrid();
        // The Language panel must not be refreshed, because a different entity class was saved.
        verify(languagePanel, never()).refreshVersionsGrid();
    }
}
