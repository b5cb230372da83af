/*
 * Handles the system's download-complete broadcast for the two downloads that
 * DownloadHelper.startDownload records. When the upgrade finishes, APK installation starts; when
 * the TV-assistant download finishes, its id is only cleared. Either one then sets the install
 * flag in the app-install provider, and other downloads are ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.xiaomi.mitv.phone.remotecontroller.upgrade.AppInstallContract;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpdateChecker;
import com.xiaomi.mitv.phone.remotecontroller.utils.AppUtils;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // 提取sp中存放的下载id
            SharedPreferences pref = context.getSharedPreferences(DownloadHelper.prefsName,
                    Context.MODE_PRIVATE);
            long upgradeId = pref.getLong(DownloadHelper.keyUpgradeDownloadId, -1);
            long tvAssistantId = pref.getLong(DownloadHelper.keyTvassistantDownloadId, -1);
            // 下载完成回调
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Ids in neither preference slot belong to other downloads. A matched slot is reset to
            // -1, so a repeated broadcast for that id does nothing.
            if (upgradeId != completedId && tvAssistantId != completedId) {
                return;
            }

            if (upgradeId == completedId) {
                // 下载更新的回调则触发安装
                pref.edit().putLong(DownloadHelper.keyUpgradeDownloadId, -1).apply();

                // 下载完成后安装apk文件
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // the name this download was saved under: the app may have been started anew since the tap
                    String fileName = UpdateChecker.downloadFileName;
                    // The file name is the last path segment of the download's local URI. Without
                    // a row or a local URI, the fixed name from UpdateChecker is kept.
                    // try-with-resources closes the cursor and accepts a null one.
                    try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(completedId))) {
                        String saved = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
                        if (saved != null) {
                            fileName = Uri.parse(saved).getLastPathSegment();
                        }
                    }
                    AppUtils.installDownloadedApk(context, fileName);
                } else {
                    // Below Android 7 the DownloadManager gives the file URI directly.
                    Uri fileUri = dm.getUriForDownloadedFile(completedId);
                    AppUtils.installApk(context, fileUri);
                }
            } else {
                pref.edit().putLong(DownloadHelper.keyTvassistantDownloadId, -1).apply();
            }
            // Set for both kinds of completed download, after the install call when it is an
            // upgrade.
            ContentValues cv = new ContentValues();
            cv.put("installflag", "1");
            context.getContentResolver().update(AppInstallContract.AppInstallColumns.CONTENT_URI, cv, null, null);
        }
    }
}
