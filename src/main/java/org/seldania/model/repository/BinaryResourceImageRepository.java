/*
 * Spring Data repository of scaled images, with only the inherited operations.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.BinaryResourceImage;

public interface BinaryResourceImageRepository extends BasicModelEntityRepository<BinaryResourceImage, Long> {
}
