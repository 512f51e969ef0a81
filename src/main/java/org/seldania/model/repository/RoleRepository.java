/*
 * Spring Data repository of roles, with only the inherited operations.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.Role;

public interface RoleRepository extends BasicModelEntityRepository<Role, Long> {
}
