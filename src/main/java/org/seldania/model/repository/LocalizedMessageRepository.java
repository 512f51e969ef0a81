/*
 * Repository of interface messages, plus lookup by key, a unique column.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.LocalizedMessage;

public interface LocalizedMessageRepository extends BasicModelEntityRepository<LocalizedMessage, Long> {

    LocalizedMessage findByKey(String key);

}
