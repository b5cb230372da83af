/*
 * Turns DownloadProgressDialog button presses into download actions. typeId 0 is the prompt:
 * confirming checks storage permission and starts the download with the dialog moved to state 1,
 * while declining dismisses it. typeId 1 is the progress stage: cancel removes the enqueued
 * download, and the other button only dismisses the dialog, leaving the download and its listeners
 * running.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.dialog.DownloadProgressDialog;

final class DownloadDialogListener implements DownloadProgressDialog.DownloadDialogCallback {
    final ApkDownloader downloader;
    final String url;
    final String title;
    final String description;
    /**
     * Always true, so the system notification stays visible during the download and remains after
     * completion.
     */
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
                // the package is downloaded to the public Downloads folder: asked first, downloaded once allowed (BaseActivity.onRequestPermissionsResult)
                if (ContextCompat.checkSelfPermission(this.downloader.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ((BaseActivity) this.downloader.context).storageAllowed = () -> onDialogAction(typeId, cancel);
                    ActivityCompat.requestPermissions((Activity) this.downloader.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BaseActivity.STORAGE_REQUEST);
                    return;
                }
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
                // dialog.downloadId was set by startDownload; remove cancels the download and
                // discards its file.
                this.downloader.downloadManager.remove(this.downloader.dialog.downloadId);
                this.downloader.dialog.dismiss();
            } else {
                // The download continues, and InstallRunnable still installs it, dismissing the
                // dialog only if it is showing.
                this.downloader.dialog.dismiss();
            }
            break;
        }
    }
}
