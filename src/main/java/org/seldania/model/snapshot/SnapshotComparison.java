package org.seldania.model.snapshot;

import java.util.List;

/**
 * Attribute by attribute comparison of two versions of an entity, left the older one.
 */
public class SnapshotComparison {

    // NEW: only the right side has a value; ERASED: only the left side has one.
    public enum Result {
        EQUAL, MODIFIED, NEW, ERASED
    }

    private final List<SnapshotComparisonAttribute<?>> attributes;

    public SnapshotComparison(final List<SnapshotComparisonAttribute<?>> attributes) {
        this.attributes = attributes;
    }

    public List<SnapshotComparisonAttribute<?>> getAttributes() {
        return this.attributes;
    }
}
