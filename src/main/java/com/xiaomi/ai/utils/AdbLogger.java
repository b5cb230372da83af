package com.xiaomi.ai.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

final class AdbLogger implements LogDispatcher.LogWriter {

    // Logcat output is only enabled when a "log_on_adb" marker file exists on external storage.
    private final boolean adbLogEnabled;

    AdbLogger() {
        File logOnAdb = new File(Environment.getExternalStorageDirectory(), "log_on_adb");
        adbLogEnabled = logOnAdb.exists();
    }

    @Override
    public void write(int level, String tag, String message) {
        if (adbLogEnabled) {
            Log.println(level, tag, message);
        }
    }
}
