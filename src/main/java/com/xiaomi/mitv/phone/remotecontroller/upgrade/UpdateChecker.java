/*
 * Decides whether a newer APK exists and builds the prompt for it. checkForUpdate must run first:
 * it records the installed version, wraps the caller's listener in a weak reference, loads apkInfo
 * from AppConfig and reports onUpdateAvailable or onNoUpdate. createUpdatePopup then builds a
 * full-screen popup from that apkInfo and currentVersionName and attaches CancelClickListener,
 * OkClickListener and PopupDismissListener. Those listeners read the same static listenerRef,
 * apkInfo and downloadFileName, so a later check replaces what an open popup sees.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKConfigResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.download.DownloadHelper;

import java.lang.ref.WeakReference;

public final class UpdateChecker {

  /**
   * Held weakly so the checker does not keep the listener alive. Every notify path checks both the
   * reference and its target for null.
   */
  static WeakReference<UpdateListener> listenerRef = null;
  private static String currentVersionName;
  private static int currentVersionCode;

  @SuppressLint("NewApi")
  public static PopupWindow createUpdatePopup(final Activity activity) {
    // No popup is built for a missing, finishing or destroyed activity. isDestroyed needs API 17,
    // hence the NewApi suppression.
    if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
      return null;
    }

    PopupWindow popupWindow = null;
    // apkInfo must already be set by checkForUpdate, because its versionName and des fill the
    // texts below.
    final View popupView = View.inflate(activity, R.layout.popup_found_new_version, null);
    ((TextView)popupView.findViewById(R.id.title_text)).setText(String.format(
        activity.getString(R.string.upgrade_found_new_version), apkInfo.versionName));
    ((TextView)popupView.findViewById(R.id.title_sub_text)).setText(String.format(
        activity.getString(R.string.upgrade_current_version), currentVersionName));
    ((TextView)popupView.findViewById(R.id.description_text_desc)).setText(apkInfo.des);
    // Full-screen and focusable, so the translucent dark background covers the activity and
    // outside touches can dismiss it.
    popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    popupWindow.setOnDismissListener(PopupDismissListener.getInstance());

    TextView textView = (TextView)popupView.findViewById(R.id.cancel_btn);
    textView.setOnClickListener(CancelClickListener.create(popupWindow));
    // The OK listener gets the application context rather than the activity. It reaches the
    // activity through the clicked view when it needs one.
    Context applicationContext = activity.getApplicationContext();
    textView = (TextView)popupView.findViewById(R.id.ok_btn);
    textView.setOnClickListener(OkClickListener.create(popupWindow, applicationContext));

    final View rootView = activity.getWindow().getDecorView();
    // When the decor view is not showing, the popup is returned built but not shown.
    if (rootView == null || !rootView.isShown()) {
      return popupWindow;
    }
    popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    return popupWindow;
  }

  public static final String TAG = "XMRemoteController";

  /**
   * Latest update descriptor from AppConfig. Null is treated as having no update.
   */
  static DKConfigResponse.ApkInfo apkInfo;

  @SuppressLint("NewApi")
  public static void checkForUpdate(final Context context, UpdateListener l) {
    if (context == null) {
      return;
    }

    try {
      // If this lookup fails, the previous values stay in place, or 0 and null on first use. With
      // a version code of 0, any apkInfo with a positive version counts as newer.
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      currentVersionName = packageInfo.versionName;
      currentVersionCode = packageInfo.versionCode;
      Log.e("XMRCApplication", "app version: " + currentVersionCode);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 检查是否有版本更新
    UpdateChecker.listenerRef = new WeakReference<UpdateListener>(l);
    UpdateChecker.apkInfo = AppConfig.getApkInfo();
    // An update is offered only when the remote version is strictly greater. For example,
    // installed 120 with remote 120 gives onNoUpdate, while remote 121 gives onUpdateAvailable.
    if (apkInfo == null || apkInfo.version <= currentVersionCode) {
      if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
        UpdateChecker.listenerRef.get().onNoUpdate();
      }
    } else {
      if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
        UpdateChecker.listenerRef.get().onUpdateAvailable();
      }
    }
  }

  private static void notifyUpdateAvailable() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get().onUpdateAvailable();
    }
  }

  /**
   * Callbacks delivered through listenerRef; callers pass one to checkForUpdate.
   */
  public static interface UpdateListener {
    void onUpdateAvailable();
    void onNoUpdate();
    void onOkClick();
    void onCancel();
    void onDismiss();
  }

  /**
   * Dismissing also fires PopupDismissListener, so the listener's onDismiss runs from there.
   */
  private static void dismissPopup(PopupWindow popupWindow) {
    popupWindow.dismiss();
    notifyCancel();
  }

  /**
   * Performs the same download steps as OkClickListener, but without the storage permission check.
   */
  private static void startDownload(PopupWindow popupWindow, Context context) {
    popupWindow.dismiss();
    notifyOkClick();
    downloadFileName = "XMRemoteController_" + System.currentTimeMillis() + ".apk";
    boolean success = DownloadHelper.startDownload(UpdateChecker.apkInfo.url, downloadFileName, context
        .getString(co.ralderia.sensy.R.string.app_name));
    if (success) {
      Toast.makeText(context, context.getString(R.string.upgrade_loading), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Starts as the TAG value and is replaced by a time-stamped name each time a download starts.
   */
  public static String downloadFileName = TAG;

  private static void notifyOkClick() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get();
    }
  }

  private static void notifyDismiss() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get().onDismiss();
    }
  }

  private static void notifyCancel() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get();
    }
  }

  private static void notifyNoUpdate() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get().onNoUpdate();
    }
  }

  private static void notifyDismissed() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get().onDismiss();
    }
  }
}
