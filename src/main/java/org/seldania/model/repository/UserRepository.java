/*
 * Repository of users, plus lookup by username, a unique column.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.User;

public interface UserRepository extends BasicModelEntityRepository<User, Long> {

    User findByUsername(String username);

}
