package org.seldania.model.entity;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Version;

import org.hibernate.envers.Audited;

/**
 * Base of every entity: a generated Long id and the version that optimistic locking and the
 * snapshots count.
 */
@MappedSuperclass
@Audited
public abstract class Model extends BasicModelEntity<Long> {

    // Identity columns let data.sql insert rows without naming ids.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Version
    private Long version;

    @Override
    public Long getId() {
        return this.id;
    }

    public Long getVersion() {
        return this.version;
    }

    /**
     * Label of the entity in combo boxes and lists, which are sorted by it; never null.
     */
    public String toListString() {
        return String.valueOf(this.id);
    }

}
