package com.xiaomi.analytics.config.util;

import android.util.Log;

/** Debug log of the analytics config; DebugSwitch turns it on and off by broadcast. */
public final class Logger {
    public static volatile boolean debugEnabled = false;

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d("Analytics", msg);
        }
    }
}
