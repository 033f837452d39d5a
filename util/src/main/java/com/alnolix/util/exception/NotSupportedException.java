package com.alnolix.util.exception;

/**
 * A request for something the gateway does not support.
 */
public class NotSupportedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotSupportedException() {
        super();
    }

    public NotSupportedException(String message) {
        super(message);
    }
}
