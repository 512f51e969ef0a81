package org.seldania.model.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import org.hibernate.envers.Audited;

/**
 * A message of the user interface in every language, found by its key.
 */
@Entity
@Audited
public class LocalizedMessage extends Model {

    // KEY and VALUE are reserved words in H2.
    @Column(name = "message_key", unique = true, nullable = false)
    private String key;

    @Column(name = "message_value", length = 4000)
    private LocalizedString value;

    // Set on the stand-in the message service returns for a key with no row.
    @Transient
    private boolean missing;

    public String getKey() {
        return this.key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public LocalizedString getValue() {
        return this.value;
    }

    public void setValue(final LocalizedString value) {
        this.value = value;
    }

    public boolean isMissing() {
        return this.missing;
    }

    public void setMissing(final boolean missing) {
        this.missing = missing;
    }

    @Override
    public String toListString() {
        return this.key;
    }

}
