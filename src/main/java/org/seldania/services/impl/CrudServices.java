package org.seldania.services.impl;

import java.util.Collection;

import org.hibernate.Hibernate;
import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.services.exception.CrudException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Saves and deletes entities through their repositories. Failures come out as CrudException.
 */
@Service
public class CrudServices {

    @Autowired
    private RepositoryManager repositoryManager;

    /**
     * Returns the stored instance, which may be another object than the one given.
     */
    @SuppressWarnings("unchecked")
    public <E extends BasicModelEntity<?>> E save(final E entity) {
        try {
            // Not transactional here, so a failed commit is thrown inside this try.
            return this.getRepository((Class<E>) Hibernate.getClass(entity)).save(entity);
        } catch (final RuntimeException e) {
            throw new CrudException(e);
        }
    }

    @Transactional
    @SuppressWarnings("unchecked")
    public <E extends BasicModelEntity<?>> void delete(final Collection<E> entities) {
        entities.forEach(each -> this.getRepository((Class<E>) Hibernate.getClass(each)).delete(each));
    }

    /**
     * Deletes the entities of the class with the ids of the rows, which may be view rows rather
     * than entities.
     */
    @Transactional
    public <ID> void delete(final Collection<? extends BasicModel<ID>> rows, final Class<? extends BasicModelEntity<ID>> entityClass) {
        final BasicModelEntityRepository<?, ID> repository = this.getRepository(entityClass);
        rows.forEach(row -> repository.deleteById(row.getId()));
    }

    private <E, ID> BasicModelEntityRepository<E, ID> getRepository(final Class<E> entityClass) {
        try {
            return this.repositoryManager.getRepository(entityClass);
        } catch (final RepositoryForClassNotDefinedException e) {
            throw new CrudException(e);
        }
    }

}
