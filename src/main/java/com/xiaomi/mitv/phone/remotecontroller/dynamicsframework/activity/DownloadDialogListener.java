package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.dialog.DownloadProgressDialog;

final class DownloadDialogListener implements DownloadProgressDialog.DownloadDialogCallback {
    final ApkDownloader downloader;
    final String url;
    final String title;
    final String description;
    final boolean showNotification;

    DownloadDialogListener(ApkDownloader downloader, String url, String title, String description) {
        this.downloader = downloader;
        this.url = url;
        this.title = title;
        this.description = description;
        this.showNotification = true;
    }

    @Override
    public void onDialogAction(int typeId, boolean cancel) {
        switch (typeId) {
        case 0:
            if (!cancel) {
                this.downloader.dialog.setState(1);
                this.downloader.startDownload(this.url,
                        this.title,
                        this.description,
                        this.showNotification);
            } else {
                this.downloader.dialog.dismiss();
            }
            break;
        case 1:
            if (cancel) {
                this.downloader.downloadManager.remove(this.downloader.dialog.downloadId);
                this.downloader.dialog.dismiss();
            } else {
                this.downloader.dialog.dismiss();
            }
            break;
        }
    }
}
