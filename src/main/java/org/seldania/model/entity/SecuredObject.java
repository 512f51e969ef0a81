package org.seldania.model.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.ManyToOne;

import org.hibernate.envers.Audited;
import org.seldania.model.enums.SecuredObjectType;

/**
 * Something ACLs grant access to, named by type: MENU by the menu item id, TAB by the panel's
 * security id, ENTITY by the entity class name (class level) or "class name:id" (object level,
 * whose parent is the class level).
 */
@Entity
@Audited
public class SecuredObject extends Model {

    private String name;

    @Enumerated(EnumType.STRING)
    private SecuredObjectType securedObjectType;

    @ManyToOne
    private SecuredObject parent;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public SecuredObjectType getSecuredObjectType() {
        return this.securedObjectType;
    }

    public void setSecuredObjectType(final SecuredObjectType securedObjectType) {
        this.securedObjectType = securedObjectType;
    }

    public SecuredObject getParent() {
        return this.parent;
    }

    public void setParent(final SecuredObject parent) {
        this.parent = parent;
    }

    @Override
    public String toListString() {
        return this.name;
    }

}
