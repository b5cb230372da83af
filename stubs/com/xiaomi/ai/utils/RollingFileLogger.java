package com.xiaomi.ai.utils;

import android.content.Context;
import android.content.IntentFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the speech SDK's file logger: lines go to files/&lt;name&gt;.log under the app's files
 * folder, which rolls over to .1, .2, ... when a file reaches maxSize, keeping maxCount files, and
 * also to the fallback writer. It listens for network changes, when the SDK would send its logs;
 * no log server is had here, so a change only starts a new file.
 */
final class RollingFileLogger implements LogDispatcher.LogWriter {
    private final File dir;
    private final String name;
    private final int maxSize;
    private final int maxCount;
    private final LogDispatcher.LogWriter fallback;

    RollingFileLogger(Context context, String name, int maxSize, int maxCount, LogDispatcher.LogWriter fallback) {
        this.dir = context.getFilesDir();
        this.name = name;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        this.fallback = fallback;
        context.registerReceiver(new NetworkChangeReceiver(this),
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private File file(int index) {
        return new File(dir, index == 0 ? name + ".log" : name + ".log." + index);
    }

    @Override
    public synchronized void write(int level, String tag, String message) {
        if (fallback != null) {
            fallback.write(level, tag, message);
        }
        File current = file(0);
        if (current.length() >= maxSize) {
            roll();
        }
        try (FileWriter out = new FileWriter(current, true)) {
            out.write(level + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            android.util.Log.w("RollingFileLogger", "log file not written", e);
        }
    }

    private void roll() {
        file(maxCount - 1).delete();
        for (int i = maxCount - 2; i >= 0; i--) {
            file(i).renameTo(file(i + 1));
        }
    }

    synchronized void onNetworkChanged() {
        if (file(0).length() > 0) {
            roll();
        }
    }
}
