/*
 * Holds one directory account as a principal whose name is the login. The three values are fixed
 * at construction and may be null: LdapUserManager passes null for a common name or surname the
 * entry lacks.
 */
package com.alnolix.ldap;

import java.security.Principal;

/**
 * An LDAP account: its login, common name and surname.
 */
public class LdapUser implements Principal {

    private final String login;
    private final String commonName;
    private final String surname;

    public LdapUser(String login, String commonName, String surname) {
        this.login = login;
        this.commonName = commonName;
        this.surname = surname;
    }

    /**
     * @return the login
     */
    @Override
    public String getName() {
        return login;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getSurname() {
        return surname;
    }

    @Override
    public String toString() {
        // Leaves out the surname, so two users that differ only in surname print alike.
        return "LdapUser[" + login + ", " + commonName + "]";
    }
}
