/*
 * A Runnable that stores the captured JSON string in peelinfo.txt under the app's external files
 * directory. writeInfoAsync starts it on its own thread, and only for non-empty strings.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import com.xiaomi.mitv.epg.downloader.FileUtils;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;

final class PeelInfoWriter implements Runnable {
    private final String json;

    public static Runnable createWriteTask(final String json) {
        return new PeelInfoWriter(json);
    }

    PeelInfoWriter(final String json) {
        this.json = json;
    }

    @Override
    public void run() {
        File file = new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt");
        FileUtils.setStringToFile(file.getPath(), json);
    }

}
