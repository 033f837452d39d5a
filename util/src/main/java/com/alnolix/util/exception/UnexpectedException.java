package com.alnolix.util.exception;

/**
 * A failure that the caller is not expected to handle.
 */
public class UnexpectedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnexpectedException(Throwable cause) {
        super(cause);
    }

    public UnexpectedException(String message) {
        super(message);
    }
}
