/*
 * Stores a session id per thread, so getSessionId returns only what setSessionId stored on the
 * same thread.
 */
package com.alnolix.oegw.activitylog;

/**
 * ThreadLocal session id storage.
 */
public class SessionHolder {
    private static ThreadLocal<Long> sessionId = new ThreadLocal<Long>();

    public static void setSessionId(Long sessionId) {
        SessionHolder.sessionId.set(sessionId);
    }

    public static Long getSessionId() {
        // Returns null on a thread that never called setSessionId.
        return sessionId.get();
    }
}
