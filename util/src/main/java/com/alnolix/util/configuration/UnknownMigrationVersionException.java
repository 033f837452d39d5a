package com.alnolix.util.configuration;

/**
 * Raised when a User-Agent carries no known converter release.
 */
public class UnknownMigrationVersionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownMigrationVersionException(String message) {
        super(message);
    }
}
