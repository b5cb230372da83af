package com.xiaomi.f.g;

/**
 * Stand-in for the phone-number SDK's logger: writes to the Android log.
 */
public class Logger2 {
    public void log(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
