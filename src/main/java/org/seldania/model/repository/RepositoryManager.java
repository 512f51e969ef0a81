/*
 * Looks up, at call time, the Spring Data repository whose domain type is the given entity class
 * and returns it typed as a BasicModelEntityRepository, with the caller choosing ID.
 */
package org.seldania.model.repository;

import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.repository.support.Repositories;
import org.springframework.stereotype.Component;

/**
 * Finds the repository of an entity class among the Spring Data repositories.
 */
@Component
public class RepositoryManager {

    @Autowired
    private ApplicationContext applicationContext;

    @SuppressWarnings("unchecked")
    public <E, ID> BasicModelEntityRepository<E, ID> getRepository(final Class<E> entityClass) throws RepositoryForClassNotDefinedException {
        // Builds a new Repositories index on every call. A repository that exists but does not
        // extend BasicModelEntityRepository counts as missing and raises the checked exception.
        return (BasicModelEntityRepository<E, ID>) new Repositories(this.applicationContext).getRepositoryFor(entityClass)
                .filter(BasicModelEntityRepository.class::isInstance)
                .orElseThrow(() -> new RepositoryForClassNotDefinedException(entityClass));
    }

}
