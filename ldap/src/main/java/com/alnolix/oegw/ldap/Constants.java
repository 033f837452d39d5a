/*
 * String keys for LDAP options: server address, search bases and attributes for users, roles and
 * configuration entries, plus bind identity and credentials.
 */
package com.alnolix.oegw.ldap;

/**
 * Interface fields are implicitly public static final, so the modifiers repeat the defaults and
 * any implementing class inherits these names.
 */
public interface Constants {

    public final static String LDAP_SERVER_URL_OPTION = "serverUrl";
    public final static String USER_SEARCH_BASE_OPTION = "userSearchBase";
    public final static String USER_ATTRIBUTE_OPTION = "userAttribute";
    public final static String ROLE_SEARCH_BASE_OPTION = "roleSearchBase";
    public final static String ROLE_MEMBER_ATTRIBUTE_OPTION = "roleMemberAttribute";
    public final static String CONFIG_SEARCH_BASE_OPTION = "configSearchBase";
    public final static String APP_ATTRIBUTE_OPTION = "appAttribute";
    public final static String MODULE_ATTRIBUTE_OPTION = "moduleAttribute";
    public final static String SECURITY_PRINCIPAL_OPTION = "securityPrincipal";
    public final static String SECURITY_CREDENTIALS_OPTION = "securityCredentials";
}
