package org.seldania.services.impl;

import java.util.List;

import org.hibernate.Hibernate;
import org.seldania.model.entity.Acl;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.entity.User;
import org.seldania.model.enums.Permission;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.SecuredObjectRepository;
import org.seldania.services.UserService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Answers permission questions for the logged-in user: a user with an admin role may do
 * everything; any other user is answered by the ACLs of the user's roles on the secured object
 * (one granting ACL suffices), and by the caller's default when there is no secured object or
 * ACL, or no user.
 */
@Service
public class SecurityService {

    @Autowired
    private UserService userService;

    @Autowired
    private SecuredObjectRepository securedObjectRepository;

    @Autowired
    private AclRepository aclRepository;

    @Value("${permissions.enabled:false}")
    private boolean permissionEnabled;

    public boolean hasReadPermission(final SecuredObjectType type, final String name, final boolean defaultValue) {
        return this.hasPermission(type, name, Permission.READ, defaultValue);
    }

    public boolean hasWritePermission(final SecuredObjectType type, final String name, final boolean defaultValue) {
        return this.hasPermission(type, name, Permission.WRITE, defaultValue);
    }

    /**
     * Any object, or null. Only entities are secured, and only while the permission feature is
     * enabled: by the ACLs of the object itself, else of its class, else granted.
     */
    public boolean hasPermission(final Object target, final Permission permission) {
        if (!this.permissionEnabled || !(target instanceof Model)) {
            return true;
        }
        final String className = Hibernate.getClass(target).getName();
        return this.hasPermission(SecuredObjectType.ENTITY, className + ":" + ((Model) target).getId(), permission,
                this.hasPermission(SecuredObjectType.ENTITY, className, permission, true));
    }

    /**
     * Whether the user may manage the permissions of the class's entities: WRITE on the class, not
     * granted by default.
     */
    public boolean hasPermission(final Class<?> entityClass) {
        return this.hasPermission(SecuredObjectType.ENTITY, entityClass.getName(), Permission.WRITE, false);
    }

    public boolean isPermissionEnabled() {
        return this.permissionEnabled;
    }

    private boolean hasPermission(final SecuredObjectType type, final String name, final Permission permission, final boolean defaultValue) {
        final User user = this.userService.getCurrentUser();
        if (user == null) {
            return defaultValue;
        }
        if (user.getRoles().stream().anyMatch(Role::isAdmin)) {
            return true;
        }
        final SecuredObject securedObject = this.securedObjectRepository.findBySecuredObjectTypeAndName(type, name);
        final List<Acl> acls = securedObject == null ? List.of() : this.aclRepository.findByRoleInAndSecuredObject(user.getRoles(), securedObject);
        if (acls.isEmpty()) {
            return defaultValue;
        }
        return acls.stream().anyMatch(acl -> Boolean.TRUE.equals(permission == Permission.READ ? acl.canRead() : acl.canWrite()));
    }

}
