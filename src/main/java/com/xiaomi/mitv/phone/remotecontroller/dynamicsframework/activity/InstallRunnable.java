package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.content.Intent;
import android.support.v4.content.FileProvider;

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
        this.downloader.context.getContentResolver().unregisterContentObserver(this.downloader.observer);
        this.downloader.observer = null;
        if (this.downloader.dialog.isShowing()) {
            this.downloader.dialog.dismiss();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(268435456 | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(
            FileProvider.getUriForFile(this.downloader.context, "com.xiaomi.mitv.phone.remotecontroller.upgrade.fileprovider", new File(this.downloader.apkPath)),
            "application/vnd.android.package-archive");
        this.downloader.context.startActivity(intent);
    }
}
