/*
 * Entity that pairs one role with one secured object and holds two Boolean flags, one for reading
 * and one for writing. canRead and canWrite return the flags exactly as stored, so a caller that
 * unboxes them must handle null itself.
 */
package org.seldania.model.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import org.hibernate.envers.Audited;

/**
 * What one role may do with one secured object. A null permission counts as not granted.
 */
@Entity
@Audited
public class Acl extends Model {

    /**
     * Many ACL rows may point at one role; AclRepository looks them up by role and secured object.
     */
    @ManyToOne
    private Role role;

    @ManyToOne
    private SecuredObject securedObject;

    private Boolean readPermission;

    private Boolean writePermission;

    public Role getRole() {
        return this.role;
    }

    public void setRole(final Role role) {
        this.role = role;
    }

    public SecuredObject getSecuredObject() {
        return this.securedObject;
    }

    public void setSecuredObject(final SecuredObject securedObject) {
        this.securedObject = securedObject;
    }

    /**
     * May return null; unboxing the result to boolean would throw NullPointerException.
     */
    public Boolean canRead() {
        return this.readPermission;
    }

    public void setReadPermission(final Boolean readPermission) {
        this.readPermission = readPermission;
    }

    public Boolean canWrite() {
        return this.writePermission;
    }

    public void setWritePermission(final Boolean writePermission) {
        this.writePermission = writePermission;
    }

}
