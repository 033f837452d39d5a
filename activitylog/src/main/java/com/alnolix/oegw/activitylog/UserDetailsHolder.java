package com.alnolix.oegw.activitylog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Helper class to store user details in  ThreadLocal storage
 */
public class UserDetailsHolder {
    private static String getUserName() {
        return System.getProperty("user.name");
    }

    private static String getIP() {
        String ip = null;
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException oops) {
            // An unresolvable local host becomes an Error, so callers that catch only Exception
            // will not handle it.
            throw new InternalError(oops.getMessage());
        }
        return ip;
    }

    private static ThreadLocal<UserDetails> userDetails = new ThreadLocal<UserDetails>();

    public static void setUser(UserDetails usr) {
        userDetails.set(usr);
    }

    /**
     * Returns either logged in user details or default "N/A" ones
     *
     * @return user details
     */
    public static UserDetails getUser() {
        UserDetails user = userDetails.get();
        // The first call on a thread with no details stores an "N/A" default, and later calls
        // return that same instance until setUser.
        if (user == null) {
            user = new UserDetails("N/A", "N/A");
            setUser(user);
        }
        return user;
    }

    /**
     * Call this method when running as a standalone application
     */
    public static void initStandaloneLaunch() {
        // The "OS:" prefix marks an operating system account, e.g. user ops gives "OS:ops".
        String userName = "OS:" + getUserName();
        setUser(new UserDetails(userName, getIP()));
    }
}
