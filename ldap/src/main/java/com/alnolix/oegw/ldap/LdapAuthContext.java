/*
 * Authenticates users and manages their accounts through an LdapUserManager built lazily from the
 * properties file, or through a JAAS login under the Incendo entry. Each method that needs the
 * manager creates it on first use and then reuses it. getConfiguration reads a passphrase from the
 * directory's incendo configuration entry and sets up SecureProperties with it. It has the file
 * processed when it is not marked encrypted and swaps the keystore and database password system
 * properties for decrypted values. authenticateUser uses JAAS when both arguments are null and the
 * manager otherwise, turning LDAP failures into LoginException.
 */
package com.alnolix.oegw.ldap;

import com.alnolix.ldap.LdapCommunicationException;
import com.alnolix.ldap.LdapInitializationException;
import com.alnolix.ldap.LdapNamingException;
import com.alnolix.ldap.LdapUser;
import com.alnolix.ldap.LdapUserException;
import com.alnolix.ldap.manager.LdapUserManager;
import com.alnolix.ldap.manager.LdapUserManagerFactory;
import com.alnolix.util.configuration.SecureProperties;
import com.alnolix.util.configuration.SystemPropertiesConfiguration;
import com.alnolix.util.logging.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import javax.naming.NamingException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * AuthContext authenticating users against an LDAP server.
 */
public class LdapAuthContext implements AuthContext {

    /**
     * Every log call in this class is at fine level, so nothing appears unless that level is
     * enabled.
     */
    private static Logger sysOut = Logger.getLogger("systemOut");
    private static Logger sysErr = Logger.getLogger("systemErr");
    /**
     * Created on first use by whichever method needs it first, then shared by getConfiguration,
     * findUserByLogin, the account methods and the two-argument authenticateUser.
     */
    private LdapUserManager manager;
    public final static String CONFIG_FILE = "config/oegw.properties";
    public final static String PASSWORD_PROPERTY = "oegw.db.password";
    /**
     * Name of the directory configuration entry holding the passphrase, and the key of that
     * entry's attribute.
     */
    private final static String INCENDO_APP_NAME = "incendo";
    private final static String USER_PASSWORD_KEY = "userPassword";
    /**
     * Set only by the no-argument authenticateUser, which keeps the JAAS login context and the
     * LdapUser it produced.
     */
    private LoginContext context;
    private LdapUser principal;
    private static LdapAuthContext instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static LdapAuthContext getInstance() {

        if (instance == null) {
            instance = new LdapAuthContext();
        }

        return instance;
    }

    /**
     * Command-line entry that runs a JAAS login under Incendo and ends the process with status -1
     * when the context cannot be created or the login fails.
     */
    public static void main(String[] args) throws NamingException {
        Configuration config = Configuration.getConfiguration();
        AppConfigurationEntry[] entries = config.getAppConfigurationEntry("Incendo");
        if (entries != null) {
            sysOut.fine("JAAS cfg.entries read successfully: " + entries.length);
        }
        LoginContext lc = null;
        try {
            lc = new LoginContext("Incendo", new ReaderCallbackHandler());
            lc.login();
        } catch (LoginException le) {
            sysErr.fine("Cannot create LoginContext. "
                    + le.getMessage());
            System.exit(-1);
        } catch (SecurityException se) {
            sysErr.fine("Cannot create LoginContext. "
                    + se.getMessage());
            System.exit(-1);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public com.alnolix.util.configuration.Configuration getConfiguration() throws FileNotFoundException, IOException,
            LdapUserException, LdapNamingException, LdapInitializationException {

        SecureProperties secureProperties = null;
        SystemPropertiesConfiguration.load(CONFIG_FILE);
        SystemPropertiesConfiguration config = SystemPropertiesConfiguration.getConfiguration();
        boolean configPropertiesEncrypted = config.getBoolean("encrypted", false);

        // Reuses a manager already made by any other method of this instance.
        if (manager == null) {
            // initialize LDAP
            manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
        }
        // The SecureProperties passphrase comes from the userPassword attribute of the incendo
        // entry. It is read as raw bytes and decoded with the platform default charset. Any type
        // other than byte[] throws ClassCastException. Without it the settings are not read.
        Map<String, Object> prop = manager.getConfiguration(INCENDO_APP_NAME);
        String pass = null;
        if (prop != null) {
            Object passArray = prop.get(USER_PASSWORD_KEY);
            if (passArray != null) {
                pass = new String((byte[]) passArray);
            }
        }
        if (pass == null) {
            throw new LdapInitializationException("No " + USER_PASSWORD_KEY + " in the " + INCENDO_APP_NAME
                    + " configuration entry");
        }

        // Unlike the file-based context, the passphrase comes from the directory. Only an
        // unencrypted file is processed and reloaded; both branches initialise SecureProperties
        // with the same passphrase.
        if (!configPropertiesEncrypted) {
            // password containing properties should be encrypted
            SecureProperties.init(pass);
            secureProperties = SecureProperties.getInstance();
            secureProperties.processFile(CONFIG_FILE);
            SystemPropertiesConfiguration.load(CONFIG_FILE);
        } else {
            SecureProperties.init(pass);
            secureProperties = SecureProperties.getInstance();
        }

        // Decrypts the keystore and database passwords in place in the system properties, so later
        // readers of those keys get the decrypted values.
        String keystorePassword = System.getProperty(
                "javax.net.ssl.keyStorePassword");
        keystorePassword = secureProperties.decrypt(keystorePassword);
        System.setProperty("javax.net.ssl.keyStorePassword", keystorePassword);
        String password = System.getProperty(PASSWORD_PROPERTY);
        password = secureProperties.decrypt(password);
        System.setProperty(PASSWORD_PROPERTY, password);
        // Fetched again instead of returning the earlier object, so the result is taken after any
        // reload above.
        return SystemPropertiesConfiguration.getConfiguration();

    }

    /**
     * Keeps the login context and the subject's first principal in fields. The cast throws
     * ClassCastException unless that principal is an LdapUser, and next throws
     * NoSuchElementException when the subject has none.
     */
    private LdapUser authenticateUser() throws LoginException {

        Configuration authConfig = Configuration.getConfiguration();
        AppConfigurationEntry[] entries = authConfig.getAppConfigurationEntry("Incendo");
        if (entries != null) {
            sysOut.fine("JAAS cfg.entries read successfully: " + entries.length);
        }

        context = new LoginContext("Incendo", new ReaderCallbackHandler());
        context.login();
        principal = (LdapUser) context.getSubject().getPrincipals().iterator().next();
        return principal;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Principal authenticateUser(String login, String password) throws LoginException {

        // Only when both arguments are null does it switch to JAAS; a single null argument still
        // goes to the manager.
        if (login == null && password == null) {
            return authenticateUser();
        }

        Configuration authConfig = Configuration.getConfiguration();
        AppConfigurationEntry[] entries = authConfig.getAppConfigurationEntry("Incendo");
        if (entries != null) {
            sysOut.fine("JAAS cfg.entries read successfully: " + entries.length);
        }
        Principal p = null;

        try {
            if (manager == null) {
                manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
            }
            p = manager.authenticateUser(login, password);
        } catch (LdapNamingException ex) {
            LoginException e = new LoginException("Ldap search failed: " + ex.getMessage());
            e.initCause(ex);
            throw e;
        } catch (LdapCommunicationException ex) {
            LoginException e = new LoginException("Ldap communication failed: " + ex.getMessage());
            e.initCause(ex);
            throw e;
        } catch (LdapInitializationException ex) {
            LoginException e = new LoginException("Ldap initialization failed: " + ex.getMessage());
            e.initCause(ex);
            throw e;
        } catch (Exception ex) {
            LoginException e = new LoginException("Login failed: " + ex.getMessage());
            e.initCause(ex);
            throw e;
        }

        return p;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Principal findUserByLogin(String userLogin) throws Exception {

        // Creates the manager if needed, then returns whatever it finds for the login.
        if (manager == null) {
            manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
        }
        return manager.findUserByLogin(userLogin);
    }

    /**
     * Add a new user account in ldap base.
     *
     * @param user LdapUser to add.
     * @param password password for user connexion.
     */
    public void addUser(LdapUser user, String password) throws Exception {

        // The account methods follow the same pattern: create the manager if needed, then
        // delegate, letting its exceptions pass unchanged.
        if (manager == null) {
            manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
        }
        manager.addUser(user, password);
    }

    /**
     * Modify a user account in ldap base.
     *
     * @param user LdapUser to modify.
     */
    public void modifyUser(LdapUser user) throws Exception {

        if (manager == null) {
            manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
        }
        manager.modifyUser(user);
    }

    /**
     * Delete User in ldap base.
     *
     * @param user LdapUser to delete.
     */
    public void deleteUser(String user) throws Exception {

        if (manager == null) {
            manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
        }
        manager.deleteUser(user);
    }
}
