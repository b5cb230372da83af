package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class InstallRunnable implements Runnable {
    final ApkDownloader downloader;

    InstallRunnable(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        if (this.downloader.dialog.isShowing()) {
            this.downloader.dialog.dismiss();
        }
        this.downloader.downloadManager.remove(this.downloader.dialog.downloadId);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(268435456);
        intent.setDataAndType(
            Uri.fromFile(new File(this.downloader.apkPath)),
            "application/vnd.android.package-archive");
        this.downloader.context.startActivity(intent);
    }
}
