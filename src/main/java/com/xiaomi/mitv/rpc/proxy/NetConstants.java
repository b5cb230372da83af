/*
 * Holds shared network settings: charset, timeout in seconds, a mutable debug flag and the
 * protocol version.
 */
package com.xiaomi.mitv.rpc.proxy;

public final class NetConstants {
    public static final String CHARSET = "UTF-8";
    public static final int TIMEOUT_SECONDS = 60;
    public static boolean debugEnabled = false;
    public static final int PROTOCOL_VERSION = 1;
}
