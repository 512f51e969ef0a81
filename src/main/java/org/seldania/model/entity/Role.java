package org.seldania.model.entity;

import jakarta.persistence.Entity;

import org.hibernate.envers.Audited;

/**
 * A role of users. An admin role may do everything; the others get their permissions from ACLs.
 */
@Entity
@Audited
public class Role extends Model {

    private String rolename;

    private boolean admin;

    public String getRolename() {
        return this.rolename;
    }

    public void setRolename(final String rolename) {
        this.rolename = rolename;
    }

    public boolean isAdmin() {
        return this.admin;
    }

    @Override
    public String toListString() {
        return this.rolename;
    }

}
