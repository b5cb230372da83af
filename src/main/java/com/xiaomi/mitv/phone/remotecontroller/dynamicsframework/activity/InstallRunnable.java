package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import com.xiaomi.mitv.phone.remotecontroller.utils.AppUtils;

import java.io.File;

final class InstallRunnable implements Runnable {
    final ApkDownloader downloader;

    InstallRunnable(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        if (this.downloader.observer == null) {
            return;
        }
        // Installed once: the download's later changes ask no more (remove() would delete the file the installer reads).
        this.downloader.releaseListeners();
        if (this.downloader.dialog.isShowing()) {
            this.downloader.dialog.dismiss();
        }
        // The package saved in the public Downloads, handed to the installer as the upgrade's is
        AppUtils.installDownloadedApk(this.downloader.context, new File(this.downloader.apkPath).getName());
    }
}
