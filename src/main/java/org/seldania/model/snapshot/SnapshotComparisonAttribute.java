package org.seldania.model.snapshot;

/**
 * One compared attribute. The name is a message key, "[key]" for a collection element or
 * "lang.code" for one language of a localized text.
 */
public class SnapshotComparisonAttribute<T> {

    // TRANSLATED values are shown through message keys; MODEL values are references that expand
    // into the comparison of the referenced entities.
    public enum AttributeType {
        SIMPLE, TRANSLATED, MODEL, EMBEDDED, COLLECTION
    }

    private final String name;
    private final AttributeType type;
    private final T valueLeft;
    private final T valueRight;
    private final SnapshotComparison.Result result;

    public SnapshotComparisonAttribute(final String name, final AttributeType type, final T valueLeft, final T valueRight,
            final SnapshotComparison.Result result) {
        this.name = name;
        this.type = type;
        this.valueLeft = valueLeft;
        this.valueRight = valueRight;
        this.result = result;
    }

    public String getName() {
        return this.name;
    }

    public AttributeType getType() {
        return this.type;
    }

    public T getValueLeft() {
        return this.valueLeft;
    }

    public T getValueRight() {
        return this.valueRight;
    }

    public SnapshotComparison.Result getResult() {
        return this.result;
    }

    public boolean isMoreInfo() {
        return this.type == AttributeType.MODEL && (this.valueLeft != null || this.valueRight != null);
    }
}
