package com.evlerio.airkan.common;

import android.util.Log;

/**
 * Log of the airkan (Wi-Fi TV) code: writes to Logcat the messages at or above the level set
 * (android.util.Log levels; 3 = DEBUG, 4 = INFO).
 */
public final class AirkanLog {
    private static int logLevel = Log.DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logError(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        logErrorWithThrowable(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        logWarning(tag, msg);
    }
}
