package com.alnolix.util.http;

/**
 * Raised when a stream does not hold a well-formed HTTP message.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
