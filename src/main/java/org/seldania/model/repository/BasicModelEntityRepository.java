package org.seldania.model.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

/**
 * Base of the entity repositories. findById gives the entity itself (null when absent), not an
 * Optional, and findAll a list the caller may sort in place.
 */
@NoRepositoryBean
public interface BasicModelEntityRepository<E, ID> extends Repository<E, ID>, JpaSpecificationExecutor<E> {

    // A query of its own: the inherited implementation would return an Optional.
    @Query("select e from #{#entityName} e where e.id = ?1")
    E findById(ID id);

    List<E> findAll();

    <S extends E> S save(S entity);

    void delete(E entity);

    void deleteById(ID id);

}
