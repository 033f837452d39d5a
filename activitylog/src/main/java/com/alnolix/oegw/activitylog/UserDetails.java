package com.alnolix.oegw.activitylog;

/**
 * <p>User details container.</p>
 * <p/>
 * <p>Holds the login name (or service name) and the client address
 * of the user initiating an action.</p>
 */
public class UserDetails {

    private final String loginName;

    private final String clientAddress;

    /**
     * @param loginName     login name or service name
     * @param clientAddress client address
     */
    public UserDetails(String loginName, String clientAddress) {
        // Null is replaced with "N/A" so the getters never return null. An empty string is kept as
        // given.
        if (loginName == null) loginName = "N/A";
        this.loginName = loginName;
        if (clientAddress == null) clientAddress = "N/A";
        this.clientAddress = clientAddress;
    }

    /**
     * @return login name or service name or N/A if login name was not provided
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * @return client address or N/A if client address was not provided.
     */
    public String getClientAddress() {
        return clientAddress;
    }
}
