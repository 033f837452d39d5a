package com.alnolix.ldap.manager;

import com.alnolix.ldap.LdapInitializationException;
import com.alnolix.oegw.ldap.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Creates LDAP user managers from a settings file.
 */
public class LdapUserManagerFactory {

    /**
     * @param configFile a properties file with the keys of {@link Constants}
     * @return a manager for the server the file names
     * @throws LdapInitializationException if the file can not be read or names no server
     */
    public static LdapUserManager getUserLdapManager(String configFile) throws LdapInitializationException {
        final Properties settings = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            settings.load(in);
        } catch (IOException e) {
            throw new LdapInitializationException("Can not read LDAP settings " + configFile + ": " + e.getMessage(), e);
        }
        if (settings.getProperty(Constants.LDAP_SERVER_URL_OPTION) == null) {
            throw new LdapInitializationException(Constants.LDAP_SERVER_URL_OPTION + " is not set in " + configFile);
        }
        return new LdapUserManager(settings);
    }
}
