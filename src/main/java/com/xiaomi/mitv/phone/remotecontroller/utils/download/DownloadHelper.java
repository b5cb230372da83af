/*
 * Queues APK downloads with the system DownloadManager and handles their completion. startDownload
 * stores each download id in the "download_temp" preferences, in one of two slots chosen by the
 * display name. handleDownloadComplete and isDownloadRunning read those slots, where -1 means
 * nothing is tracked. When the tracked upgrade finishes, its APK goes to AppUtils for
 * installation, and either tracked download then sets an install flag in the app-install content
 * provider.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.AppInstallContract;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpdateChecker;
import com.xiaomi.mitv.phone.remotecontroller.utils.AppUtils;

public final class DownloadHelper {
    public static final String prefsName = "download_temp";
    public static final String keyUpgradeDownloadId = "key_upgrade_download_id";
    public static final String keyTvassistantDownloadId = "key_tvassistant_download_id";

    public static final String installPrefsName = "install_temp";
    public static final String installedByRcKey = "installed_by_rc";

    private static void handleDownloadComplete(Context context, Intent intent) {
        // 提取sp中存放的下载id
        SharedPreferences pref = context.getSharedPreferences(DownloadHelper.prefsName,
                Context.MODE_PRIVATE);
        long upgradeId = pref.getLong(keyUpgradeDownloadId, -1);
        long tvAssistantId = pref.getLong(keyTvassistantDownloadId, -1);
        // 下载完成回调
        long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (upgradeId != completedId && tvAssistantId != completedId) {
            return;
        }

        // That slot is reset to -1 before installing, so a repeated broadcast for the same id no
        // longer matches.
        if (upgradeId == completedId) {
            // 下载更新的回调则触发安装
            pref.edit().putLong(DownloadHelper.keyUpgradeDownloadId, -1).apply();

            // 下载完成后安装apk文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 (API 24) installation uses the fixed file name in UpdateChecker;
                // earlier versions get the file's URI from DownloadManager.
                AppUtils.installDownloadedApk(context, UpdateChecker.downloadFileName);
            } else {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri fileUri = dm.getUriForDownloadedFile(completedId);
                AppUtils.installApk(context, fileUri);
            }
        } else {
            pref.edit().putLong(DownloadHelper.keyTvassistantDownloadId, -1).apply();
        }
        // Runs for both tracked downloads. The update passes no selection, so which rows change is
        // up to the provider.
        ContentValues cv = new ContentValues();
        cv.put("installflag", "1");
        context.getContentResolver().update(AppInstallContract.AppInstallColumns.CONTENT_URI, cv, null, null);
    }

    private static void openUri(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checks only the TV-assistant slot. The status in columnIndex stays -1 when there is no row,
     * the cursor is null or the query throws, and that gives false. Pending, paused and running
     * count as in progress; other statuses do not.
     */
    private static boolean isDownloadRunning(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        long downloadId = pref.getLong(keyTvassistantDownloadId, -1);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        int columnIndex = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                columnIndex = cursor.getInt(cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return columnIndex == DownloadManager.STATUS_PENDING
                || columnIndex == DownloadManager.STATUS_PAUSED
                || columnIndex == DownloadManager.STATUS_RUNNING;
    }

    /**
     * Returns false for a null or empty URL, a null context, no DownloadManager, or a destination
     * that cannot be set, which also shows a toast. name must be non-null, because it is compared
     * after queuing.
     */
    public static boolean startDownload(String downloadUrl, String fileName, String name) {
        Context context = XMRCApplication.getInstance().getApplicationContext();
        if (downloadUrl == null || downloadUrl.isEmpty() || context == null) {
            return false;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return false;
        }

        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        String title = String.format(context.getString(R.string.upgrade_title_frame), name);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                .setTitle(title)
                .setDescription(context.getString(R.string.upgrade_download));

        try {
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.download_path_fail),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // 进行下载，并存储下载ID
        long downloadId = downloadManager.enqueue(request);
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A name equal to the app_name string selects the upgrade slot; any other name selects the
        // TV-assistant slot. Each write replaces the earlier id, so only the latest download of
        // each kind is tracked.
        if (name.equals(context.getString(co.ralderia.sensy.R.string.app_name))) {
            pref.edit().putLong(keyUpgradeDownloadId, downloadId).apply();
        } else {
            pref.edit().putLong(keyTvassistantDownloadId, downloadId).apply();
        }
        return true;
    }
}
