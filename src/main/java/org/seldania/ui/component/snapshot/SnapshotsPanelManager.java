package org.seldania.ui.component.snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.seldania.model.entity.Model;
import org.seldania.model.snapshot.SnapshotEvent;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionalEventListener;

/**
 * Keeps the open snapshot panels of every UI per model class, so that a new version of an entity
 * refreshes the panels of its class.
 */
@Component
public class SnapshotsPanelManager {

    // Weakly held: a panel of a closed UI is dropped once nothing else refers to it.
    private final Map<Class<?>, Set<SnapshotsPanel<?>>> panels = new ConcurrentHashMap<>();

    public <T extends Model> void registerPanel(final Class<T> modelClass, final SnapshotsPanel<T> panel) {
        this.panels.computeIfAbsent(modelClass, key -> Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()))).add(panel);
    }

    // After commit, so the panels read the new version; each refresh is pushed through its own UI.
    @TransactionalEventListener
    public void onSnapshot(final SnapshotEvent event) {
        final Set<SnapshotsPanel<?>> registered = this.panels.getOrDefault(event.modelClass(), Set.of());
        final List<SnapshotsPanel<?>> open;
        synchronized (registered) {
            open = new ArrayList<>(registered);
        }
        open.forEach(SnapshotsPanel::refreshVersionsGrid);
    }
}
