package org.seldania.model.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.envers.Audited;

/**
 * A user who logs in, with a BCrypt password, roles and the language of the user's session.
 */
@Entity
@Audited
@Table(name = "users") // USER is a reserved word in H2
public class User extends Model {

    @Column(unique = true, nullable = false)
    private String username;

    private String password;

    // Eager: login and the permission checks read the roles outside any transaction.
    @ManyToMany(fetch = FetchType.EAGER)
    private Set<Role> roles = new HashSet<>();

    @ManyToOne
    private Language language;

    public String getUsername() {
        return this.username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public Set<Role> getRoles() {
        return this.roles;
    }

    public void setRoles(final Set<Role> roles) {
        this.roles = roles;
    }

    public Language getLanguage() {
        return this.language;
    }

    public void setLanguage(final Language language) {
        this.language = language;
    }

    @Override
    public String toListString() {
        return this.username;
    }

}
