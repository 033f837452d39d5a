package com.alnolix.ldap;

/**
 * Raised when a directory operation, such as a search, failed.
 */
public class LdapNamingException extends Exception {

    private static final long serialVersionUID = 1L;

    public LdapNamingException(String message) {
        super(message);
    }

    public LdapNamingException(String message, Throwable cause) {
        super(message, cause);
    }
}
