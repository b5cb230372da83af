/*
 * Handles the update popup's OK button. It first makes sure external storage write permission is
 * granted. It then closes the popup and starts downloading the new APK under a time-stamped file
 * name, showing a toast when the download helper reports success.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.download.DownloadHelper;

final class OkClickListener implements View.OnClickListener {
  private final PopupWindow popupWindow;
  private final Context context;

  private OkClickListener(PopupWindow popupWindow, Context context) {
    this.popupWindow = popupWindow;
    this.context = context;
  }

  public static View.OnClickListener create(PopupWindow popupWindow, Context context) {
    return new OkClickListener(popupWindow, context);
  }

  @Override
  public void onClick(View v) {
    // the package is downloaded to the public Downloads folder: asked first, downloaded once allowed (BaseActivity.onRequestPermissionsResult)
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ((BaseActivity) v.getContext()).storageAllowed = () -> onClick(v);
      // The clicked view's context must be a BaseActivity for the cast above and an Activity here.
      // The stored callback re-enters onClick once permission is granted, so the same checks run
      // again.
      ActivityCompat.requestPermissions((Activity) v.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BaseActivity.STORAGE_REQUEST);
      // Returns without dismissing, so the popup stays open behind the permission dialog.
      return;
    }
    popupWindow.dismiss();
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get();
    }
    // The name is unique per millisecond, for example XMRemoteController_123456789.apk. It is kept
    // in the shared static field rather than a local variable.
    UpdateChecker.downloadFileName = "XMRemoteController_" + System.currentTimeMillis() + ".apk";
    // Needs checkForUpdate to have stored a non-null apkInfo first, since its url is the download
    // source.
    boolean success = DownloadHelper.startDownload(UpdateChecker.apkInfo.url, UpdateChecker.downloadFileName, context
        .getString(co.ralderia.sensy.R.string.app_name));
    // No toast is shown when startDownload returns false.
    if (success) {
      Toast.makeText(context, context.getString(R.string.upgrade_loading), Toast.LENGTH_SHORT).show();
    }
  }
}
