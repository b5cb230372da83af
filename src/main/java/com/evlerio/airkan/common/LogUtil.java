package com.evlerio.airkan.common;

import android.util.Log;

/**
 * Tagged Logcat writes of the mDNS listener service.
 */
public final class LogUtil {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
