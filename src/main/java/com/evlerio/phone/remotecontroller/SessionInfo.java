/*
 * Keeps process-wide session state in static fields: a session id from generateSessionId, plus a
 * token and name from setters.
 */
package com.evlerio.phone.remotecontroller;

public final class SessionInfo {
    private static int sessionId = 0;

    private static String token = null;

    private static String name = null;

    public static int generateSessionId() {
        // session ids lie in 1..65536
        sessionId = (int) (System.currentTimeMillis() % 65536L) + 1;
        return sessionId;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    public static int getSessionId() {
        return sessionId;
    }

    public static void setName(String name) {
        SessionInfo.name = name;
    }

    public static String getName() {
        return name;
    }

    private static String getToken() {
        return token;
    }
}
