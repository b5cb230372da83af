/*
 * Runs on its own thread, one per apk, and estimates upload progress by time: every intervalMs it
 * credits chunkSize bytes to the shared UploadProgress and posts the resulting fraction of the
 * file size to the callback on the main handler. It stops when the credit reaches the file size or
 * updating is cleared.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.os.Handler;

import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;

final class ProgressPollRunnable implements Runnable {
    final ApkUploader.UploadProgress progress;
    final LocalApkInfo apk;
    final Handler handler;

    ProgressPollRunnable(ApkUploader.UploadProgress progress, LocalApkInfo apk, Handler handler) {
        this.progress = progress;
        this.apk = apk;
        this.handler = handler;
    }

    public void run() {
        while (progress.uploadedLength < progress.currentApk.getFileSize()
                && progress.updating) {
            try {
                Thread.sleep(progress.intervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked again after the sleep so nothing is posted once the upload finished or was
            // stopped during it.
            if (progress.uploadedLength >= progress.currentApk.getFileSize() || !progress.updating) {
                break;
            }
            progress.uploadedLength += progress.chunkSize;
            handler.post(new Runnable() {
                // Taken on the poll thread, so the posted fraction matches this tick rather than a
                // later one.
                final int uploaded = progress.uploadedLength;
                final long fileSize = progress.currentApk.getFileSize();
                @Override
                public void run() {
                    if (progress.callback != null) {
                        float percentage = ((float) uploaded / fileSize);
                        progress.callback.onProgress(apk, percentage);
                    }
                }
            });
        }
    }
}
