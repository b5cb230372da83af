/*
 * A stateless singleton Runnable that deletes peelinfo.txt from the app's external files
 * directory. A missing file is no error, since the result of delete() is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;

final class PeelInfoClearer implements Runnable {
    private static final PeelInfoClearer INSTANCE = new PeelInfoClearer();

    public static Runnable getInstance() {
        return INSTANCE;
    }

    private PeelInfoClearer() {
    }

    @Override
    public void run() {
        new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt").delete();
    }

}
