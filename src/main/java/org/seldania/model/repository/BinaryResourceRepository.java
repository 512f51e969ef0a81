/*
 * Spring Data repository of uploaded files, with only the inherited operations.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.BinaryResource;

public interface BinaryResourceRepository extends BasicModelEntityRepository<BinaryResource, Long> {
}
