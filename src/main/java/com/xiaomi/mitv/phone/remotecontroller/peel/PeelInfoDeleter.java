/*
 * A shared singleton Runnable that removes peelinfo.txt under the app's external files directory.
 * PeelMigrator.deleteInfoAsync runs it on a new thread, and the outcome of delete() is discarded.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;

final class PeelInfoDeleter implements Runnable {
    private static final PeelInfoDeleter INSTANCE = new PeelInfoDeleter();

    public static Runnable getInstance() {
        return INSTANCE;
    }

    private PeelInfoDeleter() {
    }

    @Override
    public void run() {
        new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt").delete();
    }

}
