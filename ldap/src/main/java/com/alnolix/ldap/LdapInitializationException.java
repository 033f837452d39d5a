package com.alnolix.ldap;

/**
 * Raised when the LDAP settings can not be read.
 */
public class LdapInitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LdapInitializationException(String message) {
        super(message);
    }

    public LdapInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
