package com.alnolix.ldap;

/**
 * Raised when the credentials are wrong or the account is unknown.
 */
public class LdapUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public LdapUserException(String message) {
        super(message);
    }

    public LdapUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
