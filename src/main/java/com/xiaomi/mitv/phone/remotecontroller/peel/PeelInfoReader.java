/*
 * A Runnable that reads peelinfo.txt from the external files directory and passes its text to the
 * callback on whatever thread runs the task. readInfoAsync starts it on a fresh thread, so the
 * callback never runs on the caller's thread. A null callback skips the read.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import com.xiaomi.mitv.epg.downloader.FileUtils;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;

final class PeelInfoReader implements Runnable {
    private final PeelMigrator.ResultCallback callback;

    public static Runnable createReadTask(final PeelMigrator.ResultCallback callback) {
        return new PeelInfoReader(callback);
    }

    PeelInfoReader(final PeelMigrator.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt");
        if (callback != null) {
            callback.onLoaded(FileUtils.getStringFromFile(file.getPath()));
        }
    }

}
