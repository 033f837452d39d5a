package com.alnolix.oegw.examples;

import com.alnolix.ldap.LdapUser;
import com.alnolix.oegw.ldap.FileAuthContext;
import com.alnolix.oegw.ldap.LdapAuthContext;

/**
 * Decrypts the settings with a file passphrase (-Doegw.argv0 or the prompt), then adds,
 * authenticates, modifies, finds and deletes an LDAP user. Runs in a folder holding a copy of
 * config/oegw.properties, which the first run encrypts.
 */
public class AuthExample {

    public static void main(String[] args) throws Exception {
        final FileAuthContext file = new FileAuthContext();
        file.authenticateUser(null, null);
        file.getConfiguration();
        System.out.println("Database password: " + System.getProperty(FileAuthContext.PASSWORD_PROPERTY));

        final LdapAuthContext ldap = new LdapAuthContext();
        ldap.addUser(new LdapUser("carol", "Carol King", "King"), "Tapestry71");
        System.out.println("Authenticated: " + ldap.authenticateUser("carol", "Tapestry71"));
        ldap.modifyUser(new LdapUser("carol", "Carol Klein", "Klein"));
        System.out.println("Found: " + ldap.findUserByLogin("carol"));
        ldap.deleteUser("carol");
        System.out.println("After delete: " + ldap.findUserByLogin("carol"));
    }
}
