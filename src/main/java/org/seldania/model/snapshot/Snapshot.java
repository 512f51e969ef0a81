/*
 * Envers revision entity. Envers passes each new revision to SnapshotListener before saving it,
 * and itself sets the revision number from the generated id and the timestamp from the revision
 * time.
 */
package org.seldania.model.snapshot;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.time.LocalDateTime;
import java.util.UUID;

import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;

/**
 * Envers revision: one per committed transaction that changes versioned entities, with the
 * request's transaction id and user name.
 */
@Entity
@RevisionEntity(SnapshotListener.class)
public class Snapshot {

    /**
     * The audit rows of versioned entities refer to this number.
     */
    @Id
    @GeneratedValue
    @RevisionNumber
    private Long id;
    @RevisionTimestamp
    private LocalDateTime timestamp;
    /**
     * No getter in this class; only setTransactionId writes it.
     */
    private UUID transactionId;
    private String username;

    public LocalDateTime getTimestamp() {
        return this.timestamp;
    }

    public void setTransactionId(final UUID transactionId) {
        this.transactionId = transactionId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }
}
