package org.seldania.model.snapshot;

import org.seldania.model.entity.ModelReference;

/**
 * One recorded version of an entity: which entity version, the revision that recorded it, and
 * what happened to the entity.
 */
public class SnapshotVersion {

    // Same order as Envers' RevisionType (ADD, MOD, DEL), so a revision type maps by ordinal.
    public enum Action {
        CREATED, MODIFIED, DELETED
    }

    private final ModelReference entity;
    private final Snapshot snapshot;
    private final Action action;

    public SnapshotVersion(final ModelReference entity, final Snapshot snapshot, final Action action) {
        this.entity = entity;
        this.snapshot = snapshot;
        this.action = action;
    }

    public ModelReference getEntity() {
        return this.entity;
    }

    public Snapshot getSnapshot() {
        return this.snapshot;
    }

    public Action getAction() {
        return this.action;
    }
}
