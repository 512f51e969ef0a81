package org.seldania.model.exception;

/**
 * No repository is registered for the entity class asked for.
 */
public class RepositoryForClassNotDefinedException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryForClassNotDefinedException(final Class<?> entityClass) {
        super("No repository for " + entityClass.getName());
    }

}
