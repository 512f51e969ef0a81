/*
 * Collection attribute of a snapshot comparison, whose type is always COLLECTION and whose
 * children hold the element comparisons.
 */
package org.seldania.model.snapshot;

import java.util.List;

/**
 * Compared collection; its children compare the elements.
 */
public class SnapshotComparisonCollectionAttribute<T> extends SnapshotComparisonAttribute<T> {

    private final List<SnapshotComparisonAttribute<?>> children;

    public SnapshotComparisonCollectionAttribute(final String name, final T valueLeft, final T valueRight,
            final SnapshotComparison.Result result, final List<SnapshotComparisonAttribute<?>> children) {
        super(name, AttributeType.COLLECTION, valueLeft, valueRight, result);
        // The children list must not be null, since isMoreInfo calls isEmpty on it.
        this.children = children;
    }

    public List<SnapshotComparisonAttribute<?>> getChildren() {
        return this.children;
    }

    @Override
    public boolean isMoreInfo() {
        // Offers more detail whenever there is at least one child, whatever the result or the two
        // values are.
        return !this.children.isEmpty();
    }
}
