/*
 * Repository of secured objects, with queries for the roots of the parent tree, the children of
 * one parent, and a single object by type and name.
 */
package org.seldania.model.repository;

import java.util.List;

import org.seldania.model.entity.SecuredObject;
import org.seldania.model.enums.SecuredObjectType;

public interface SecuredObjectRepository extends BasicModelEntityRepository<SecuredObject, Long> {

    List<SecuredObject> findByParentIsNull();

    List<SecuredObject> findByParent(SecuredObject parent);

    SecuredObject findBySecuredObjectTypeAndName(SecuredObjectType securedObjectType, String name);

}
