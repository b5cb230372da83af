/*
 * Downloads an APK through the system DownloadManager, shows its progress in a
 * DownloadProgressDialog and hands the finished file to the installer. showUpdateDialog opens the
 * dialog with a DownloadDialogListener callback, and confirming there calls startDownload, which
 * enqueues the request and registers a completion receiver and a content observer. Each of their
 * callbacks runs queryProgress, which reads this download's row, posts a ProgressUpdater to the
 * handler and, on success, posts an InstallRunnable. The observer field doubles as the flag that
 * listeners are registered, so releaseListeners and InstallRunnable act only while it is set.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.dialog.DownloadProgressDialog;

import java.io.File;

public final class ApkDownloader {
    private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    /**
     * Observed with descendants, so a change to any row under this URI, not just this download's,
     * triggers a query.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    Context context;
    DownloadProgressDialog dialog;
    DownloadObserver observer;
    String apkPath;

    DownloadManager downloadManager = null;
    /**
     * Id of the last enqueued download; it stays 0 until startDownload runs, and every query and
     * removal uses it.
     */
    long downloadId = 0;

    /**
     * Bound to the looper of the thread that builds this object; observer callbacks may arrive on
     * another thread, so dialog work is posted here.
     */
    private Handler handler = new Handler();
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long l = intent.getLongExtra("extra_download_id", 0);
            new StringBuilder().append(l);

            // The id carried in the broadcast is not compared, so any completed download makes
            // this instance re-read its own row.
            queryProgress();
        }
    };

    public ApkDownloader(Context context) {
        this.context = context;
        this.dialog = new DownloadProgressDialog(context);

        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    long startDownload(String url, String title, String description, boolean showNotification) {
        final DownloadManager.Request requestData = new DownloadManager.Request(Uri.parse(url));
        requestData.setMimeType(MIME_TYPE_APK);
        requestData.setTitle(title);
        requestData.setDescription(description);
        requestData.setVisibleInDownloadsUi(true);
        requestData.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        requestData.allowScanningByMediaScanner();
        // For a URL ending in app.apk the extension is apk, giving download.apk in the public
        // Downloads folder; the success branch later replaces this with the path actually used.
        this.apkPath = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
                + File.separator + "download." + MimeTypeMap.getFileExtensionFromUrl(url); // in the folder the install's FileProvider shares
        requestData.setDestinationUri(Uri.fromFile(new File(this.apkPath)));
        if (showNotification) {
            requestData.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            requestData.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        this.downloadId = this.downloadManager.enqueue(requestData);

        this.dialog.downloadId = this.downloadId;
        // Unregisters the listeners of an earlier startDownload first, so the receiver is never
        // registered twice on this context.
        releaseListeners();
        this.context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.observer = new DownloadObserver();
        this.context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, this.observer);

        return this.downloadId;
    }

    /**
     * Synchronized because it runs from the main thread and from observer callbacks; the null
     * check makes repeat calls return early, since unregistering a receiver that is not registered
     * would throw.
     */
    synchronized void releaseListeners() {
        if (this.observer == null) {
            return;
        }
        this.context.unregisterReceiver(downloadReceiver);
        this.context.getContentResolver().unregisterContentObserver(this.observer);
        this.observer = null;
    }

    private void queryProgress() {
        Log.e("tag: ", " lastDownloadId: " + this.downloadId);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(this.downloadId);
        Cursor cursor = this.downloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

                int titleIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                String title = cursor.getString(titleIndex);
                int size = cursor.getInt(sizeIndex);
                int downloaded = cursor.getInt(downloadedIndex);
                int reasonCode = cursor.getInt(reason);

                StringBuilder sb = new StringBuilder();
                sb.append(title).append("\n");
                sb.append("Downloaded ").append(downloaded).append(" / ").append(size);

                // Posted before the status switch, so every callback, including the final success
                // or failure, refreshes the percentage.
                this.handler.post(new ProgressUpdater(this, downloaded, size));
                switch (status) {
                case DownloadManager.STATUS_FAILED:
                    // Drops the failed entry from DownloadManager and stops further callbacks.
                    this.downloadManager.remove(this.downloadId);
                    releaseListeners();
                    break;
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // the file the download manager saved it in: beside a kept one of the same name it takes another (download-1.apk)
                    this.apkPath = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                    // Both the completion broadcast and the observer can see SUCCESSFUL, so this
                    // may be posted more than once; InstallRunnable proceeds only while observer
                    // is set and clears it first.
                    this.handler.post(new InstallRunnable(this));
                    break;
                }
            }
            // Reached whenever the cursor exists, including when it has no row for this id.
            cursor.close();
        }
    }

    public final void showUpdateDialog(String url, String title, String description) {
        // State 0 is the prompt whose buttons DownloadDialogListener handles as typeId 0.
        this.dialog.setState(0);
        this.dialog.title = title;
        this.dialog.titleView.setText(title);
        this.dialog.show();
        this.dialog.callback = new DownloadDialogListener(this, url, title, description);
    }


    final class DownloadObserver extends ContentObserver {
        @Override
        public void onChange(boolean selfChange) {
            queryProgress();
        }

        public DownloadObserver() {
            // With a null Handler, onChange runs on whichever thread delivers the notification
            // rather than the main thread.
            super(null);
        }
    }
}
