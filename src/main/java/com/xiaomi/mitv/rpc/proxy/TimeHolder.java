/*
 * Keeps one process-wide timestamp that anything can read but only this package can set.
 */
package com.xiaomi.mitv.rpc.proxy;

public final class TimeHolder {
    private static long timestamp = 0;

    public static long getTimestamp() {
        return timestamp;
    }

    static void setTimestamp(long time) {
        timestamp = time;
    }
}
