package org.seldania.model.search;

import java.util.Locale;

import org.springframework.data.jpa.domain.Specification;

/**
 * Base of the search forms' beans: the form fills the fields of a subclass, which turns them into
 * a query condition on T.
 *
 * @param <T> the searched type
 * @param <ID> the id type of T
 */
public abstract class SearchSpecification<T, ID> implements Specification<T> {

    private static final long serialVersionUID = 1L;

    // The locale of the search form that built this specification, if it gave one.
    protected Locale locale;

    public SearchSpecification() {
    }

    public SearchSpecification(final Locale locale) {
        this.locale = locale;
    }

}
