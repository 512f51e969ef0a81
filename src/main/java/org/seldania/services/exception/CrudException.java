package org.seldania.services.exception;

/**
 * A failed create, read, update or delete. Unchecked, so the screens catch it only where they
 * report it.
 */
public class CrudException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CrudException(final Throwable cause) {
        super(cause);
    }

}
