package com.alnolix.oegw.ldap;

import com.alnolix.util.configuration.Configuration;

import java.security.Principal;

/**
 * Interface for different type of user authentication mechanisms (file, ldap, etc.)
 */
public interface AuthContext {

    /**
     * Returns the configuration
     *
     * @return The configuration
     * @throws Exception Any exception
     */
    public Configuration getConfiguration() throws Exception;

    /**
     * Indicates if the user identified by credentials is authenticated.
     *
     * @param login The identification of user
     * @param password The credentials of user
     * @return The authenticated principal
     * @throws Exception Any exception
     */
    public Principal authenticateUser(String login, String password) throws Exception;

    /**
     * Find the user from his login.
     *
     * @param userLogin the identification of user
     * @return the user principal
     * @throws Exception Any exception
     */
    public Principal findUserByLogin(String userLogin) throws Exception;
}
