/*
 * Shows a download's progress as a whole percentage in the dialog's progress view, posted by
 * ApkDownloader.queryProgress.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

final class ProgressUpdater implements Runnable {
    final ApkDownloader downloader;
    final int bytesSoFar;
    final int totalBytes;

    ProgressUpdater(ApkDownloader downloader, int bytesSoFar, int totalBytes) {
        this.downloader = downloader;
        this.bytesSoFar = bytesSoFar;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        // The 100L widens the product to long, so files over about 21 MB don't overflow int;
        // 512000 of 2048000 bytes gives 25.
        int percent = (int) (this.bytesSoFar * 100L / this.totalBytes);
        this.downloader.dialog.progressView.setText(percent + "%");
    }
}
