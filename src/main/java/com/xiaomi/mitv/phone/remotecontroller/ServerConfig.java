package com.xiaomi.mitv.phone.remotecontroller;

/**
 * The one server setting of the app. Every server host the app reaches is read through
 * {@link #host(String)}: when the system property {@code rc.server} (or {@link #setServer})
 * names a base such as {@code http://127.0.0.1:8080}, each host is pointed there instead.
 */
public final class ServerConfig {
    private static volatile String server = System.getProperty("rc.server");

    private ServerConfig() {
    }

    /** Points every server host at {@code base} (scheme://host:port); null restores the hosts the code names. */
    public static void setServer(String base) {
        server = base;
    }

    public static String getServer() {
        return server;
    }

    /** The test environment is the one a server setting points at. */
    public static boolean isTestEnv() {
        return server != null;
    }

    /** {@code url} (a host or a whole URL) with its scheme and host replaced by the server setting, if one is set. */
    public static String host(String url) {
        String base = server;
        if (base == null || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = url.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        return pathStart < 0 ? base : base + url.substring(pathStart);
    }
}
