/*
 * Holds the child comparisons of a value with parts next to its own result, and offers more detail
 * only when there is at least one child.
 */
package org.seldania.model.snapshot;

import java.util.List;

/**
 * Compared embedded value (or localized text); its children compare the parts.
 */
public class SnapshotComparisonEmbeddedAttribute extends SnapshotComparisonAttribute<Object> {

    private final List<SnapshotComparisonAttribute<?>> children;

    public SnapshotComparisonEmbeddedAttribute(final String name, final Object valueLeft, final Object valueRight,
            final SnapshotComparison.Result result, final List<SnapshotComparisonAttribute<?>> children) {
        super(name, AttributeType.EMBEDDED, valueLeft, valueRight, result);
        this.children = children;
    }

    public List<SnapshotComparisonAttribute<?>> getChildren() {
        return this.children;
    }

    @Override
    public boolean isMoreInfo() {
        // A value with no compared parts, e.g. a localized text when no languages are defined, has
        // nothing more to show.
        return !this.children.isEmpty();
    }
}
