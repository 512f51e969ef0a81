package org.seldania.model.snapshot;

import org.hibernate.envers.EntityTrackingRevisionListener;
import org.hibernate.envers.RevisionType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Fills each new revision from SnapshotInfo and announces every entity it versions. Hibernate
 * creates it through Spring's bean container, which injects the fields.
 */
public class SnapshotListener implements EntityTrackingRevisionListener {

    @Autowired
    private SnapshotInfo snapshotInfo;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Override
    public void newRevision(final Object revisionEntity) {
        final Snapshot snapshot = (Snapshot) revisionEntity;
        snapshot.setTransactionId(this.snapshotInfo.getTransactionId());
        snapshot.setUsername(this.snapshotInfo.getConnectedUsername());
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void entityChanged(final Class entityClass, final String entityName, final Object entityId, final RevisionType revisionType,
            final Object revisionEntity) {
        this.eventPublisher.publishEvent(new SnapshotEvent(entityClass));
    }
}
