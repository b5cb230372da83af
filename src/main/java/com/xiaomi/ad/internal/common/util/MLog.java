package com.xiaomi.ad.internal.common.util;

import android.util.Log;

/** The ad library's log. */
public final class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
