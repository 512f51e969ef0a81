package org.seldania.model.entity;

import jakarta.persistence.MappedSuperclass;

import java.util.Objects;

import org.hibernate.Hibernate;
import org.seldania.model.BasicModel;

/**
 * Base of the editable entities. Two instances are equal when they are of the same class and
 * share a non-null id, so a grid row reloaded from the database matches the one selected before;
 * an unsaved instance (null id) equals only itself.
 */
@MappedSuperclass
public abstract class BasicModelEntity<ID> implements BasicModel<ID> {

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Hibernate.getClass sees through lazy proxies.
        return other instanceof BasicModelEntity && this.getId() != null
                && Hibernate.getClass(this) == Hibernate.getClass(other)
                && this.getId().equals(((BasicModelEntity<?>) other).getId());
    }

    @Override
    public int hashCode() {
        return this.getId() == null ? System.identityHashCode(this) : Objects.hash(Hibernate.getClass(this), this.getId());
    }

}
