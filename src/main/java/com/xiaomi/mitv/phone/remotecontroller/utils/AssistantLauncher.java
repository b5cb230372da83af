/*
 * Launches the assistant app from the remote controller, or offers to install it. The launch paths
 * build Intents that carry device address, MAC and alias extras, or ItemInfo fields, for actions
 * the assistant handles. The remote-control path first checks the region, whether the assistant is
 * installed, and a meta-data flag in its manifest. The install path shows a PopupDialog whose
 * answer returns through AssistantDialogListener into promptAssistantDownload. That method either
 * queues a download or opens a store page, then reports the choice. The dialog text is static
 * state shared by every caller.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.event.AssistantEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;
import com.xiaomi.mitv.phone.remotecontroller.ui.model.ItemInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.download.DownloadHelper;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppBase;

/**
 * 负责终端助手的安装、启动等操作
 */
public class AssistantLauncher {
    /**
     * Package name that PackageManager is asked about for installation and manifest meta-data.
     */
    public static final String ASSISTANT_PACKAGE = "com.xiaomi.mitv.phone.tvassistant";
    private static final String UPGRADE_INFO_URL = "http://assistant.example/getupgradeinfo";
    public static final String DOWNLOAD_PAGE_URL = "http://app-store.example/detail/82348";
    private static final String TAG = AssistantLauncher.class.getCanonicalName();
    private static final String KEY_NAME = "name";
    private static final String KEY_MEDIA_ID = "mediaID";
    private static final String KEY_TOPIC_ID = "topicId";
    private static final String KEY_TOPIC_NAME = "topicName";

    public static final String ACTION_STARTUP_RC = "com.xiaomi.mitv.phone.assistant.action.STARTUP_RC";
    /**
     * Static, so text set once through setInstallDialogText applies to every later install dialog;
     * null or empty means the string resource is used.
     */
    private static String installDialogText = null;

    private static void showInstallDialog(final Context context) {
        PopupDialog dialog = new PopupDialog(context, (int) context.getResources().getDimension(R.dimen.margin_425));

        // The resource fallback is written back into the field, so later dialogs reuse it without
        // another resource lookup.
        if (installDialogText == null || installDialogText.length() == 0) {
            installDialogText = context.getString(R.string.dialog_install_assistant_content);
        }
        String content = installDialogText;
        dialog.contentGroup.setVisibility(View.VISIBLE);
        dialog.contentTextView.setText(content);
        dialog.show();
        // Accepting or declining goes through AssistantDialogListener to promptAssistantDownload
        // with this same context.
        dialog.resultCallback = new AssistantDialogListener(context);
    }

    /**
     * Chooses the action by ItemInfo.getCount(): 1 opens a video, 2 a topic and 3 an actor, each
     * keyed by getTitle(). Any other count, or a banner that is not an ItemInfo, starts nothing.
     */
    private static void startBannerAction(final Context context, AppBase appBanner) {
        if (appBanner instanceof ItemInfo) {
            if (((ItemInfo) appBanner).getCount() == 1) {
                Intent intent = new Intent();
                intent.setAction("com.xiaomi.mitv.phone.assistant.action.STARTUP_VIDEO");
                intent.putExtra(KEY_MEDIA_ID, ((ItemInfo) appBanner).getTitle());
                intent.putExtra(KEY_NAME, appBanner.title);
                context.startActivity(intent);
            } else if (((ItemInfo) appBanner).getCount() == 2) {
                Intent intent = new Intent();
                intent.setAction("com.xiaomi.mitv.phone.assistant.action.STARTUP_TOPIC");
                // The topic id goes out as a String extra, while the actor branch parses the same
                // field as an int.
                intent.putExtra(KEY_TOPIC_ID, String.valueOf(((ItemInfo) appBanner).getTitle()));
                intent.putExtra(KEY_TOPIC_NAME, appBanner.title);
                context.startActivity(intent);
            } else if (((ItemInfo) appBanner).getCount() == 3) {
                Intent intent = new Intent();
                intent.setAction("com.xiaomi.mitv.phone.assistant.action.STARTUP_ACTOR");
                // Integer.parseInt throws NumberFormatException if getTitle() is not a decimal
                // integer, and nothing here catches it.
                intent.putExtra("actor_id", Integer.parseInt(((ItemInfo) appBanner).getTitle()));
                intent.putExtra("ActorName", appBanner.title);
                context.startActivity(intent);
            } else {
                StringBuilder sb = new StringBuilder("error appBanner.getType(): ");
                sb.append(((ItemInfo) appBanner).getCount());
            }
        } else {
            StringBuilder sb = new StringBuilder("error banner: ");
            sb.append(appBanner.toString());
        }
    }

    private static void startAssistantFromMilink(MilinkActivity activity) {
        final Intent intent = new Intent("com.xiaomi.mitv.phone.assistant.action.STARTUP");
        ParcelDeviceData device = activity.getConnectedDevice();
        // With no connected device, the Intent carries only the src and operation extras.
        if (device != null) {
            intent.putExtra("mac", device.macAddress);
            intent.putExtra("ip", device.address);
            intent.putExtra("alias", device.deviceId);
        }
        intent.putExtra("src", "com.evlerio.phone.remotecontroller");
        intent.putExtra("operation", "video");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null or an empty string restores the default resource text on the next dialog.
     */
    public static void setInstallDialogText(String content) {
        installDialogText = content;
    }

    /**
     * Returns true only when it started the assistant's remote control. That needs a non-null
     * context, a device type other than the adb one, the mainland region, an installed assistant,
     * and unique_remote_controller meta-data equal to 1. Every other case returns false.
     */
    private static boolean startRemoteControlFromDevice(Context context, DeviceInfo info, String appPackage) {
        if (context == null) {
            return false;
        }
        if (!info.type.equals("_adb._airkan.")) {
            if (AppConfig.isMainlandChinaRegion()
                    && AppUtils.isPackageInstalled(context, ASSISTANT_PACKAGE)) {
                try {
                    ApplicationInfo mAssisantInfo = context.getPackageManager().getApplicationInfo(ASSISTANT_PACKAGE, PackageManager.GET_META_DATA);
                    if (mAssisantInfo.metaData.getInt("unique_remote_controller", -1) == 1) {
                        Intent rcIntent = new Intent(AssistantLauncher.ACTION_STARTUP_RC);
                        // Starting an activity from a non-Activity context, such as the
                        // application context, requires FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            rcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        rcIntent.putExtra("operation", "rc");
                        rcIntent.putExtra("ip", info.deviceIp);
                        rcIntent.putExtra("mac", info.deviceMac);
                        // The alias extra carries the appPackage argument.
                        rcIntent.putExtra("alias", appPackage);
                        rcIntent.putExtra("remotecall", 0);
                        rcIntent.putExtra("src", context.getPackageName());
                        context.startActivity(rcIntent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 判断终端是否已经安装助手
     */
    private static boolean isAssistantInstalled(Context context) {
        // Installation is judged only by whether getApplicationInfo throws NameNotFoundException;
        // the returned info is not inspected.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    ASSISTANT_PACKAGE, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * On yes, asks DownloadHelper to fetch the APK from the upgrade-info URL. If that returns
     * false, it opens the store page in a viewer instead. The AssistantEvent is dispatched for
     * both answers.
     */
    static void promptAssistantDownload(Context context, boolean result) {
        if (result) {
            boolean started = DownloadHelper.startDownload(UPGRADE_INFO_URL,
                    "MitvAssistant.apk", context.getString(R.string.download_assistant));
            if (started) {
                Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = Uri.parse(DOWNLOAD_PAGE_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
        AssistantEvent event = new AssistantEvent(result);
        Analytics2.dispatch(event);
    }

    /**
     * Same meta-data test as in startRemoteControlFromDevice. A missing key reads as -1, and any
     * exception yields false.
     */
    private static boolean isUniqueRemoteController(Context context) {
        try {
            ApplicationInfo mAssisantInfo = context.getPackageManager().getApplicationInfo(
                    AssistantLauncher.ASSISTANT_PACKAGE, PackageManager.GET_META_DATA);
            //通过以下方式，获取 AndroidManifest.xml application 部分 meta-data 中的信息
            if (mAssisantInfo.metaData.getInt("unique_remote_controller", -1) == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
