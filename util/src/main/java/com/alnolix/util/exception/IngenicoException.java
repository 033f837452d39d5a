/*
 * Root checked exception of the gateway, so callers can catch one type; its four constructors pass
 * message and cause straight to Exception.
 */
package com.alnolix.util.exception;

/**
 * Base of the checked exceptions of the gateway.
 */
public class IngenicoException extends Exception {

    private static final long serialVersionUID = 1L;

    public IngenicoException() {
        super();
    }

    public IngenicoException(String message) {
        super(message);
    }

    public IngenicoException(Throwable cause) {
        super(cause);
    }

    public IngenicoException(String message, Throwable cause) {
        super(message, cause);
    }
}
