/*
 * Saves a notification twice and checks the snapshot history the comparer builds from it. The
 * checks cover version order, the recorded user and version number, and the snapshot events
 * published. They also cover attribute-by-attribute comparisons against an older version, a
 * referenced entity and the latest version. SnapshotInfo is shared state: the username set on it
 * before saving is the one the snapshots record.
 */
package org.seldania.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.notification.Notification;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.snapshot.SnapshotComparison;
import org.seldania.model.snapshot.SnapshotComparison.Result;
import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotEvent;
import org.seldania.model.snapshot.SnapshotInfo;
import org.seldania.model.snapshot.SnapshotVersion;
import org.seldania.services.notification.NotificationService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

/**
 * RecordApplicationEvents lets the injected ApplicationEvents see the events published during each
 * test.
 */
@SpringBootTest
@RecordApplicationEvents
class SnapshotComparerServiceTest {

    @Autowired
    private SnapshotComparerService comparerService;
    @Autowired
    private NotificationService notificationService;
    @Autowired
    private LanguageRepository languageRepository;
    @Autowired
    private SnapshotInfo snapshotInfo;
    @Autowired
    private ApplicationEvents events;

    @Test
    void versionsComeNewestFirstAndCompareAttributeByAttribute() {
        this.snapshotInfo.setConnectedUsername("tester");
        Notification notification = new Notification();
        notification.setTitle("first");
        notification.setLanguage(this.languageRepository.findByDefaultLanguageTrue());
        // Reassigned because save returns the stored instance, whose id and version the later
        // calls use.
        notification = this.notificationService.save(notification);
        notification.setTitle("second");
        notification = this.notificationService.save(notification);
        // Cleared once both saves are done, so the username is not left set on the shared
        // SnapshotInfo.
        this.snapshotInfo.clear();

        // Newest first: the second save is MODIFIED and the first is CREATED.
        final List<SnapshotVersion> versions = this.comparerService.getVersions(Notification.class, notification.getId());
        assertEquals(List.of(SnapshotVersion.Action.MODIFIED, SnapshotVersion.Action.CREATED), versions.stream().map(SnapshotVersion::getAction).toList());
        assertEquals("tester", versions.get(0).getSnapshot().getUsername());
        // The newest snapshot carries the entity's current version.
        assertEquals(notification.getVersion(), versions.get(0).getEntity().getModelVersion());
        // One event per save; filtering by class keeps events for other models out of the count.
        assertEquals(2, this.events.stream(SnapshotEvent.class).filter(event -> event.modelClass() == Notification.class).count());

        // Compares the current notification with the oldest version, at index 1 of the list;
        // attribute names are message keys such as notification.title.
        final Map<String, SnapshotComparisonAttribute<?>> attributes = this.byName(
                this.comparerService.compareWithVersion(Notification.class, notification.getId(), versions.get(1).getEntity().getModelVersion(), Locale.ENGLISH));
        // The version's value is on the left and the current value on the right: first against
        // second.
        assertEquals(List.of(Result.MODIFIED, "first", "second"), List.of(attributes.get("notification.title").getResult(),
                attributes.get("notification.title").getValueLeft(), attributes.get("notification.title").getValueRight()));
        // The text was set in neither save, so it compares as equal.
        assertEquals(Result.EQUAL, attributes.get("notification.text").getResult());
        // The language was never saved since the seed, so its current row stands for its version.
        final SnapshotComparisonAttribute<?> language = attributes.get("notification.language");
        // A referenced entity compares as a MODEL attribute whose values are references, and
        // moreInfo marks that they can be compared in turn, as the next assertion does.
        assertEquals(List.of(SnapshotComparisonAttribute.AttributeType.MODEL, Result.EQUAL, true), List.of(language.getType(), language.getResult(), language.isMoreInfo()));
        assertEquals(Result.EQUAL, this.byName(this.comparerService.compareEntities((ModelReference) language.getValueLeft(),
                (ModelReference) language.getValueRight(), Locale.ENGLISH)).get("language.name").getResult());

        // Nothing has changed since the latest version, so every attribute is EQUAL.
        assertTrue(this.comparerService.compareWithLatestVersion(Notification.class, notification.getId(), Locale.ENGLISH).getAttributes().stream()
                .allMatch(attribute -> attribute.getResult() == Result.EQUAL));
    }

    /**
     * Collectors.toMap throws IllegalStateException if two attributes share a name.
     */
    private Map<String, SnapshotComparisonAttribute<?>> byName(final SnapshotComparison comparison) {
        return comparison.getAttributes().stream().collect(Collectors.toMap(SnapshotComparisonAttribute::getName, Function.identity()));
    }
}
