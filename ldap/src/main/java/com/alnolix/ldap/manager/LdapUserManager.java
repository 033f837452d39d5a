/*
 * Manages user accounts in an LDAP directory through JNDI. Each public operation goes through run,
 * which opens a new connection bound with the settings' principal, runs one Operation lambda on it
 * and closes it in a finally block. A JNDI CommunicationException becomes
 * LdapCommunicationException, any other NamingException becomes LdapNamingException with the
 * caller's failure text, and LdapUserException passes through unchanged. Users are found by a
 * subtree search under the user search base on a configurable login attribute, and authentication
 * binds a second time as the DN that search found.
 */
package com.alnolix.ldap.manager;

import com.alnolix.ldap.LdapCommunicationException;
import com.alnolix.ldap.LdapNamingException;
import com.alnolix.ldap.LdapUser;
import com.alnolix.ldap.LdapUserException;
import com.alnolix.oegw.ldap.Constants;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Manages the user accounts of an LDAP directory over JNDI. Searches and changes run bound as
 * the settings' security principal.
 */
public class LdapUserManager {

    /**
     * Stores the Properties the factory loaded and reads it again on every connect and search, so
     * a change to this object after construction affects later calls.
     */
    private final Properties settings;

    /**
     * Package-private: callers obtain instances from LdapUserManagerFactory, which rejects
     * settings that have no server URL.
     */
    LdapUserManager(Properties settings) {
        this.settings = settings;
    }

    /**
     * Builds a new environment for each connection, so connections share no settings or state.
     */
    private DirContext connect(String principal, String credentials) throws NamingException {
        final Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, settings.getProperty(Constants.LDAP_SERVER_URL_OPTION));
        // A TCP connect that takes longer than 5000 ms fails with CommunicationException, which
        // run reports as LdapCommunicationException, instead of blocking the caller.
        env.put("com.sun.jndi.ldap.connect.timeout", "5000");
        // If no principal is given, no security keys are set and no credentials are sent.
        if (principal != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, credentials);
        }
        return new InitialDirContext(env);
    }

    private DirContext connect() throws NamingException {
        // With no principal option the bind is made without credentials. A missing credentials
        // option becomes "".
        return connect(settings.getProperty(Constants.SECURITY_PRINCIPAL_OPTION),
                settings.getProperty(Constants.SECURITY_CREDENTIALS_OPTION, ""));
    }

    /**
     * Swallows a close failure so that, in a finally block, it can't replace the operation's
     * result or exception.
     */
    private static void close(DirContext ctx) {
        try {
            if (ctx != null) {
                ctx.close();
            }
        } catch (NamingException ignored) {
        }
    }

    /**
     * @return the first entry under {@code base} whose {@code attribute} is {@code value}, or null
     */
    private static SearchResult find(DirContext ctx, String base, String attribute, String value)
            throws NamingException {
        final SearchControls controls = new SearchControls();
        // Subtree scope matches entries at any depth below the base, not only its direct children.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // The value goes in as filter argument {0}, which JNDI encodes, so characters such as '*'
        // or ')' in a login are matched literally. The attribute name comes from the settings and
        // is placed into the filter as it is.
        final NamingEnumeration<SearchResult> results =
                ctx.search(base, "(" + attribute + "={0})", new Object[] {value}, controls);
        try {
            // Only the first match counts, and further entries with the same value are ignored.
            // The enumeration is closed even when hasMore throws.
            return results.hasMore() ? results.next() : null;
        } finally {
            results.close();
        }
    }

    private SearchResult findUser(DirContext ctx, String login) throws NamingException {
        // The login attribute defaults to uid, the same default addUser uses when it names new
        // entries.
        return find(ctx, settings.getProperty(Constants.USER_SEARCH_BASE_OPTION),
                settings.getProperty(Constants.USER_ATTRIBUTE_OPTION, "uid"), login);
    }

    private static String value(Attributes attributes, String id) throws NamingException {
        final Attribute attribute = attributes.get(id);
        // Returns only the first value of a multi-valued attribute, and null when the entry lacks
        // the attribute.
        return attribute == null ? null : String.valueOf(attribute.get());
    }

    private static LdapUser toUser(String login, SearchResult entry) throws NamingException {
        // The login is the caller's value and is not read back from the entry.
        return new LdapUser(login, value(entry.getAttributes(), "cn"), value(entry.getAttributes(), "sn"));
    }

    /** A directory operation, run bound as the settings' security principal. */
    private interface Operation<T> {
        /**
         * May also throw LdapUserException for failures such as an unknown user, which run passes
         * on unchanged.
         */
        T run(DirContext ctx) throws NamingException, LdapUserException;
    }

    /**
     * Runs an operation on a new connection and closes it.
     *
     * @param failure what a failed operation is reported as
     */
    private <T> T run(String failure, Operation<T> operation)
            throws LdapUserException, LdapNamingException, LdapCommunicationException {
        // Stays null if connect throws, and close(null) then does nothing.
        DirContext ctx = null;
        try {
            ctx = connect();
            return operation.run(ctx);
        } catch (CommunicationException e) {
            throw new LdapCommunicationException("LDAP server not reachable: " + e.getMessage(), e);
        } catch (NamingException e) {
            // Example: a failed delete of login x is reported as "Can not delete user x: "
            // followed by the JNDI message.
            throw new LdapNamingException(failure + ": " + e.getMessage(), e);
        } finally {
            close(ctx);
        }
    }

    /**
     * Finds the user's entry, then binds as it with the password.
     *
     * @return the authenticated user
     * @throws LdapUserException for an unknown login or wrong credentials
     */
    public LdapUser authenticateUser(String login, String password)
            throws LdapUserException, LdapNamingException, LdapCommunicationException {
        // The search runs on the service connection. The user's own bind below uses a separate,
        // short-lived connection.
        return run("LDAP search failed", ctx -> {
            final SearchResult entry = findUser(ctx, login);
            if (entry == null) {
                throw new LdapUserException("Unknown user " + login);
            }
            try {
                // Opens a connection only to test the bind and closes it at once.
                // AuthenticationException and OperationNotSupportedException become
                // LdapUserException, while other naming failures of this bind,
                // CommunicationException included, go to run's mapping.
                close(connect(entry.getNameInNamespace(), password));
            } catch (AuthenticationException | OperationNotSupportedException e) {
                throw new LdapUserException("Wrong credentials for " + login, e);
            }
            // The common name and surname come from the entry as read on the service connection.
            return toUser(login, entry);
        });
    }

    /**
     * @return the user, or null if no entry has that login
     */
    public LdapUser findUserByLogin(String login)
            throws LdapUserException, LdapNamingException, LdapCommunicationException {
        return run("LDAP search failed", ctx -> {
            final SearchResult entry = findUser(ctx, login);
            // Unlike authenticateUser, an unknown login gives null rather than an exception.
            return entry == null ? null : toUser(login, entry);
        });
    }

    /**
     * Creates an inetOrgPerson entry for the user under the user search base.
     */
    public void addUser(LdapUser user, String password)
            throws LdapUserException, LdapNamingException, LdapCommunicationException {
        final String userAttribute = settings.getProperty(Constants.USER_ATTRIBUTE_OPTION, "uid");
        // The true argument makes attribute IDs case-insensitive, so "CN" and "cn" refer to the
        // same attribute.
        final Attributes attributes = new BasicAttributes(true);
        final Attribute objectClass = new BasicAttribute("objectClass");
        for (String name : new String[] {"top", "person", "organizationalPerson", "inetOrgPerson"}) {
            objectClass.add(name);
        }
        attributes.put(objectClass);
        // Stores the login under the same attribute findUser searches, so the new entry can be
        // found and authenticated right away.
        attributes.put(userAttribute, user.getName());
        attributes.put("cn", user.getCommonName());
        attributes.put("sn", user.getSurname());
        attributes.put("userPassword", password);
        run("Can not add user " + user.getName(), ctx -> {
            // createSubcontext returns a context for the new entry. It is closed at once because
            // only the creation matters. An existing entry with that DN raises a NamingException,
            // which run reports as LdapNamingException.
            ctx.createSubcontext(userAttribute + "=" + user.getName() + ","
                    + settings.getProperty(Constants.USER_SEARCH_BASE_OPTION), attributes).close();
            return null;
        });
    }

    /**
     * Replaces the common name and surname of the user's entry.
     *
     * @throws LdapUserException if no entry has the user's login
     */
    public void modifyUser(LdapUser user) throws LdapUserException, LdapNamingException, LdapCommunicationException {
        run("Can not modify user " + user.getName(), ctx -> {
            // Looks the entry up by search and uses its real DN, rather than building the DN from
            // the login as addUser does.
            final SearchResult entry = findUser(ctx, user.getName());
            if (entry == null) {
                throw new LdapUserException("Unknown user " + user.getName());
            }
            // Sends both replacements in one modify request.
            ctx.modifyAttributes(entry.getNameInNamespace(), new ModificationItem[] {
                new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("cn", user.getCommonName())),
                new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", user.getSurname()))});
            return null;
        });
    }

    /**
     * Deletes the user's entry; an unknown login is not an error.
     */
    public void deleteUser(String login) throws LdapUserException, LdapNamingException, LdapCommunicationException {
        run("Can not delete user " + login, ctx -> {
            final SearchResult entry = findUser(ctx, login);
            if (entry != null) {
                // An unknown login skips the delete and returns normally.
                ctx.destroySubcontext(entry.getNameInNamespace());
            }
            return null;
        });
    }

    /**
     * @return the attributes of the application's entry under the configuration search base (the
     *         first value of each), or null if there is none
     */
    public Map<String, Object> getConfiguration(String appName) throws LdapNamingException {
        // Builds the failure text once, for run's report and for the rewrapping below.
        final String failure = "Can not read the configuration of " + appName;
        try {
            return run(failure, ctx -> {
                // Searches the configuration base. The application attribute defaults to cn.
                final SearchResult entry = find(ctx, settings.getProperty(Constants.CONFIG_SEARCH_BASE_OPTION),
                        settings.getProperty(Constants.APP_ATTRIBUTE_OPTION, "cn"), appName);
                if (entry == null) {
                    return null;
                }
                final Map<String, Object> configuration = new HashMap<String, Object>();
                final NamingEnumeration<? extends Attribute> attributes = entry.getAttributes().getAll();
                while (attributes.hasMore()) {
                    final Attribute attribute = attributes.next();
                    // Keeps only the first value of each attribute, keyed by the ID the server
                    // returns.
                    configuration.put(attribute.getID(), attribute.get());
                }
                return configuration;
            });
        } catch (LdapUserException | LdapCommunicationException e) {
            // run declares LdapUserException and LdapCommunicationException, but this method
            // declares only LdapNamingException, so both are rewrapped with the same failure text.
            throw new LdapNamingException(failure + ": " + e.getMessage(), e);
        }
    }
}
