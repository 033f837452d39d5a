/*
 * Checked exception that only wraps a given exception, which becomes its cause.
 */
package com.alnolix.oegw.ldap;

public class AuthenticationException extends Exception {

    private static final long serialVersionUID = -1886822164605910270L;

    public AuthenticationException(Exception ex) {

        super(ex);

    }
}
