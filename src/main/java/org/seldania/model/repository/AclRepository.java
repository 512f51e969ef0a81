/*
 * Spring Data repository of ACL rows, with derived queries by role id and a set of secured
 * objects, by a single secured object, or by a set of roles and one secured object.
 */
package org.seldania.model.repository;

import java.util.Collection;
import java.util.List;

import org.seldania.model.entity.Acl;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.SecuredObject;

public interface AclRepository extends BasicModelEntityRepository<Acl, Long> {

    List<Acl> findByRoleIdAndSecuredObjectIn(Long roleId, Collection<SecuredObject> securedObjects);

    List<Acl> findBySecuredObject(SecuredObject securedObject);

    List<Acl> findByRoleInAndSecuredObject(Collection<Role> roles, SecuredObject securedObject);

}
