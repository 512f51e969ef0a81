/*
 * Repository of languages, plus lookup of the one flagged default.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.Language;

public interface LanguageRepository extends BasicModelEntityRepository<Language, Long> {

    Language findByDefaultLanguageTrue();

}
