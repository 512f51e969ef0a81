package org.seldania.model.snapshot;

/**
 * Published while a transaction records a new version of the entity, so that open views of its
 * versions can refresh; listen after commit to read the version.
 */
public record SnapshotEvent(Class<?> modelClass) {
}
