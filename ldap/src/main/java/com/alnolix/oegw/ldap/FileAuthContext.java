/*
 * Supplies the application configuration after unlocking its protected values with a passphrase
 * given as a system property or typed at the console, with no directory lookup. authenticateUser
 * must run first: it gathers the passphrase and keeps it in a PasswordOnlyPrincipal.
 * getConfiguration then uses that stored passphrase to set up SecureProperties, has the properties
 * file processed when it is not marked encrypted, and replaces the keystore and database password
 * system properties with decrypted values.
 */
package com.alnolix.oegw.ldap;

import com.alnolix.util.configuration.Configuration;
import com.alnolix.util.configuration.SecureProperties;
import com.alnolix.util.configuration.SystemPropertiesConfiguration;
import com.alnolix.util.password.PasswordField;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.login.LoginException;

/**
 * Implements basic file AuthContext.
 *
 */
public class FileAuthContext implements AuthContext {

    /**
     * Principal carrying only the passphrase; its name is a fixed string, so it identifies no user
     * and serves to hand the passphrase to getConfiguration.
     */
    public static class PasswordOnlyPrincipal implements Principal {

        /**
         * Passphrase
         */
        private String password;

        /**
         * Creates a principal with a password.
         *
         * @param passPhrase The password
         */
        public PasswordOnlyPrincipal(String passPhrase) {

            this.password = passPhrase;
        }

        /**
         * Get principal name.
         *
         * @implNote This method is not used here, it is always the fixed
         * "PasswordOnlyPrincipal" name.
         *
         */
        @Override
        public String getName() {
            return "PasswordOnlyPrincipal";
        }

        /**
         * Get passphrase
         *
         * @return The password
         */
        public String getPassword() {

            return password;
        }

        /**
         * Set principal passphrase.
         *
         * @param password The password
         */
        public void setPassword(String password) {

            this.password = password;
        }
    }

    /**
     * Config file
     */
    public static final String CONFIG_FILE = "config/oegw.properties";

    /**
     * Password property name
     */
    public static final String PASSWORD_PROPERTY = "oegw.db.password";

    /**
     * Connected user.
     */
    private PasswordOnlyPrincipal user = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public Configuration getConfiguration() throws Exception {

        SecureProperties secureProperties = null;
        // Loads the properties file so the encrypted flag and the password properties can be read;
        // the flag counts as false when absent.
        SystemPropertiesConfiguration.load(CONFIG_FILE);
        Configuration config = SystemPropertiesConfiguration.getConfiguration();
        boolean configPropertiesEncrypted = config.getBoolean("encrypted", false);
        // Both branches initialise SecureProperties with the stored passphrase, so
        // authenticateUser must have set user first; while user is still null this throws
        // NullPointerException. Only the unencrypted case processes the file and then reloads it.
        if (!configPropertiesEncrypted) {
            // password containing properties should be encrypted
            SecureProperties.init(user.getPassword());
            secureProperties = SecureProperties.getInstance();
            secureProperties.processFile(CONFIG_FILE);
            SystemPropertiesConfiguration.load(CONFIG_FILE);
        } else {
            SecureProperties.init(user.getPassword());
            secureProperties = SecureProperties.getInstance();
        }
        // The keystore and database passwords are read from system properties, decrypted and
        // written back under the same keys.
        String keystorePassword = System.getProperty(
                "javax.net.ssl.keyStorePassword");
        keystorePassword = secureProperties.decrypt(keystorePassword);
        System.setProperty("javax.net.ssl.keyStorePassword", keystorePassword);
        String password = System.getProperty(PASSWORD_PROPERTY);
        password = secureProperties.decrypt(password);
        System.setProperty(PASSWORD_PROPERTY, password);
        return config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Principal authenticateUser(String userName, String password) throws LoginException, IOException {

        SystemPropertiesConfiguration.load(CONFIG_FILE);
        Configuration config = SystemPropertiesConfiguration.getConfiguration();
        boolean configPropertiesEncrypted = config.getBoolean("encrypted", false);
        if (!configPropertiesEncrypted) {
            // The warning is printed only when the file is not marked encrypted.
            System.out.println("Configuration property file has password "
                    + "containing properties unencrypted.\n"
                    + "Values of these properties will be encrypted with the passphrase.\n");
        }

        // A non-empty oegw.argv0 property supplies the passphrase; only when it is null or empty
        // is the console prompted.
        String passPhrase = System.getProperty("oegw.argv0");
        // The prompt repeats until SecureProperties.isValid accepts the passphrase, but only for
        // an unencrypted file; a passphrase taken from oegw.argv0 is never checked.
        if (passPhrase == null || passPhrase.length() == 0) {
            passPhrase = PasswordField.readPassword("Enter passphrase and press Enter: ");
            // read passphrase
            while (!configPropertiesEncrypted
                    && !SecureProperties.isValid(passPhrase)) {
                // passphrase is not secure enough/it does not match to the rules
                System.out.println("Your passphrase does not meet the following rules:\n"
                        + " - It should be at least 8 characters long\n"
                        + " - It should be alphanumeric\n"
                        + " - It should contain characters in upper and lower case");
                passPhrase = PasswordField.readPassword("Enter passphrase and press Enter: ");
            }
        }

        // Replaces any earlier principal; getConfiguration reads the passphrase from this field.
        user = new PasswordOnlyPrincipal(passPhrase);
        return user;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Principal findUserByLogin(String userLogin) throws Exception {
        // Always throws UnsupportedOperationException, so users cannot be looked up through this
        // context.
        throw new UnsupportedOperationException("Method not implemented");
    }

}
