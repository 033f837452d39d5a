package com.alnolix.oegw.ldap;

import com.alnolix.ldap.LdapCommunicationException;
import com.alnolix.ldap.LdapInitializationException;
import com.alnolix.ldap.LdapNamingException;
import com.alnolix.ldap.LdapUserException;
import com.alnolix.ldap.manager.LdapUserManager;
import com.alnolix.ldap.manager.LdapUserManagerFactory;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * This <code>LoginModule</code> authenticates users with a password for a user
 * if the password matches against an LDAP server.
 */
public class UmsLDAPLoginModule implements LoginModule {

    /**
     * Read when checkUser first builds the manager for this module instance.
     */
    public static final String CONFIG_FILE = "config/oegw.properties";

    // initial state
    private Subject subject;
    private CallbackHandler cbHandler;
    private Principal principal;
    private LdapUserManager manager;

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean abort() throws LoginException {
        // clean state if abnormal case
        clean();
        return false;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void initialize(
            Subject subject, CallbackHandler callbackHandler,
            Map<String, ?> sharedState,
            Map<String, ?> options) {

        // keep the subject and the callback handler
        this.subject = subject;
        cbHandler = callbackHandler;
    }

    /**
     * Clears the login state.
     */
    private void clean() {

        // Takes this module's principal off the subject, then drops the subject and handler
        // references. Called by both abort and logout, so commit after either adds nothing.
        if (subject != null && principal != null) {
            subject.getPrincipals().remove(principal);
        }
        principal = null;
        subject = null;
        cbHandler = null;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean logout() throws LoginException {

        clean();
        return true;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean login() throws LoginException {

        try {
            // get the username and password
            NameCallback ncb = new NameCallback("Login: ");
            PasswordCallback pcb = new PasswordCallback("Password: ", false);
            Callback[] cbs = new Callback[]{ncb, pcb};
            // One handle call fills both callbacks. The handler decides how the name and password
            // are obtained.
            cbHandler.handle(cbs);
            String name = ncb.getName();
            // The name is trimmed, so surrounding spaces are ignored. An empty name or password
            // still passes the null checks below and reaches the LDAP manager.
            String username = name == null ? null : name.trim();
            char[] passwordChars = pcb.getPassword();
            // A String copy is taken before clearPassword wipes the callback's char array.
            String password = passwordChars == null ? null : new String(passwordChars);
            pcb.clearPassword();
            if (username == null) {
                throw new LoginException(
                        "User Login failed. No username specified.");
            } else if (password == null) {
                throw new LoginException(
                        "User Login failed. No password specified.");
            } // end if
            // check the ldap server
            principal = checkUser(username, password);
            // True only when the manager returns a principal. A null result makes the module
            // report itself as not applicable rather than failed.
            return principal != null;
        } catch (LdapUserException ex) {
            // The specific LDAP catches must precede catch (Exception). Every wrapped
            // LoginException keeps the original exception through initCause.
            LoginException e = new LoginException("Authentication failed: " + ex.getMessage());
            e.initCause(ex);
            throw e;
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
        } // end try/catch
    }

    public Principal checkUser(String username, String password) throws LdapUserException, LdapNamingException,
            LdapCommunicationException, LdapInitializationException {

        if (manager == null) {
            manager = LdapUserManagerFactory.getUserLdapManager(CONFIG_FILE);
        }

        return manager.authenticateUser(username, password);

    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean commit() {

        // add the principal to the subject, if this module's login gave one
        if (principal == null) {
            return false;
        }
        subject.getPrincipals().add(principal);
        return true;

    }
}
