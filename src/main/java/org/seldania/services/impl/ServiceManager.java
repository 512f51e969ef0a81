package org.seldania.services.impl;

import org.seldania.model.entity.Model;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.services.exception.CrudException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Gives the service of a model class; the entity's repository serves, its findAll returning a
 * list that may be sorted in place.
 */
@Service
public class ServiceManager {

    @Autowired
    private RepositoryManager repositoryManager;

    public <T extends Model> BasicModelEntityRepository<T, Long> getService(final Class<T> modelClass) {
        try {
            return this.repositoryManager.getRepository(modelClass);
        } catch (final RepositoryForClassNotDefinedException e) {
            throw new CrudException(e);
        }
    }

}
