package com.alnolix.ldap;

/**
 * Raised when the LDAP server can not be reached.
 */
public class LdapCommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LdapCommunicationException(String message) {
        super(message);
    }

    public LdapCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
