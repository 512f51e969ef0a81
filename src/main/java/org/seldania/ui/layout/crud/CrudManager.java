package org.seldania.ui.layout.crud;

import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.data.provider.SortDirection;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.stream.Stream;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.search.SearchSpecification;
import org.springframework.stereotype.Component;

/**
 * Lazy grid data: each fetch reads one sorted page and each count runs a count query, both
 * filtered by the search specification.
 */
@Component
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CrudManager {

    @PersistenceContext
    private EntityManager entityManager;

    public <E extends BasicModelEntity<?>, M extends BasicModel<?>> DataProvider<M, Void> getDataProvider(final Class<E> entityClass, final Class<M> modelClass, final boolean countOnEntity) {
        return this.getDataProvider(entityClass, modelClass, null, countOnEntity);
    }

    /**
     * Rows are read as the model class, which is the entity itself or a view over it. Counting on
     * the entity spares the view for the count.
     */
    public <E extends BasicModelEntity<?>, M extends BasicModel<?>> DataProvider<M, Void> getDataProvider(final Class<E> entityClass, final Class<M> modelClass,
            final SearchSpecification searchSpecification, final boolean countOnEntity) {
        final Class<?> countClass = countOnEntity ? entityClass : modelClass;
        return DataProvider.fromCallbacks(
                query -> this.fetch(modelClass, searchSpecification, query),
                query -> this.count(countClass, searchSpecification));
    }

    private <M> Stream<M> fetch(final Class<M> modelClass, final SearchSpecification searchSpecification, final Query<M, Void> query) {
        final CriteriaBuilder criteriaBuilder = this.entityManager.getCriteriaBuilder();
        final CriteriaQuery<M> criteriaQuery = criteriaBuilder.createQuery(modelClass);
        final Root<M> root = criteriaQuery.from(modelClass);
        this.filter(criteriaQuery, root, searchSpecification);
        // Grid columns sort by their key. A key that names no attribute belongs to a computed
        // column, which the query cannot sort, so it is skipped.
        criteriaQuery.orderBy(query.getSortOrders().stream()
                .filter(sortOrder -> root.getModel().getAttributes().stream().anyMatch(attribute -> attribute.getName().equals(sortOrder.getSorted())))
                .map(sortOrder -> sortOrder.getDirection() == SortDirection.ASCENDING
                        ? criteriaBuilder.asc(root.get(sortOrder.getSorted()))
                        : criteriaBuilder.desc(root.get(sortOrder.getSorted())))
                .toList());
        // A list, not a result stream: outside a transaction the entity manager closes after the
        // query.
        return this.entityManager.createQuery(criteriaQuery)
                .setFirstResult(query.getOffset())
                .setMaxResults(query.getLimit())
                .getResultList()
                .stream();
    }

    private int count(final Class<?> countClass, final SearchSpecification searchSpecification) {
        final CriteriaBuilder criteriaBuilder = this.entityManager.getCriteriaBuilder();
        final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        final Root<?> root = criteriaQuery.from(countClass);
        criteriaQuery.select(criteriaBuilder.count(root));
        this.filter(criteriaQuery, root, searchSpecification);
        return this.entityManager.createQuery(criteriaQuery).getSingleResult().intValue();
    }

    private void filter(final CriteriaQuery<?> criteriaQuery, final Root<?> root, final SearchSpecification searchSpecification) {
        // A specification may return no predicate, which means no restriction.
        final Predicate predicate = searchSpecification == null ? null : searchSpecification.toPredicate(root, criteriaQuery, this.entityManager.getCriteriaBuilder());
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }
    }

}
