/*
 * Posts and removes the app's status-bar notices for a shared remote found, a device found and a
 * media push, each under its own fixed id. Every notice goes through showNotification, which
 * builds it on the "tv" channel (made by channel() on Android 8 and later) and makes a tap on it
 * open HoriWidgetMainActivityV2 with the extras the caller put into the intent. The device and
 * media intents carry "call_from" and, when known, the device's mac; the media one also carries
 * the play parameter. The reminder, push, check and register methods only forward to the post or
 * cancel methods.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;

public final class NotificationHelper {
    /**
     * One fixed id per kind: posting again under the same id replaces the earlier notice of that
     * kind, and cancel(id) takes down just that one.
     */
    public static final int SHARED_REMOTE_ID = 201;
    public static final int DEVICE_FOUND_ID = 202;
    public static final int MEDIA_PUSH_ID = 203;

    public static int nextNotificationId = 199;
    /** The highest id that programme reminders (EPGBookManager) use, below the ids above. */
    public static final int MAX_ID = 198;

    /**
     * cancelAll removes every notification the app has posted, whatever its id, so after it
     * nothing of this app is left in the status bar.
     */
    public static void clearAll(Context context) {
        NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nf.cancel(SHARED_REMOTE_ID);
        nf.cancelAll();
    }

    /** Android 8 and later drop a notification whose channel the app has not made: this makes it and gives its id. */
    public static String channel(Context context, String id, int name) {
        // Below Android 8 no channel is made and the id only goes to the builder. Making a channel
        // whose id already exists adds no second one; the system keeps it and may only take the
        // new name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nf.createNotificationChannel(new NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }

    public static void notifySharedRemoteFound(Context context, RemoteDevice device) {
        // The device's name fills the placeholder of the title string; the text under it is fixed.
        String title = context.getString(R.string.notification_found_shared_remote_title, device.name);
        showNotification(
                context, SHARED_REMOTE_ID,
                title,
                context.getString(R.string.notification_found_shared_remote_text),
                new Intent(context, HoriWidgetMainActivityV2.class));
    }

    public static void notifyDevicePush(Context context,
                                        RemoteDevice device) {
        Intent mainActivityIntent = new Intent(context, HoriWidgetMainActivityV2.class);
        mainActivityIntent.putExtra("call_from", "dev_push");

        // The cast needs device.device to be a DeviceInfo or null; the mac extra is added only
        // when both it and its mac are present, so the opened screen must cope without it.
        DeviceInfo deviceInfo = (DeviceInfo) device.device;
        if(deviceInfo != null && deviceInfo.deviceMac != null) {
            mainActivityIntent.putExtra("mac", deviceInfo.deviceMac);
        }

        // A non-empty slogan from the assistant config is the text; null or an empty slogan falls
        // back to the stock text.
        String text = AssistantConfig.getInstance().slogan;
        if(text == null || text.isEmpty())
            text = context.getString(R.string.notification_found_device_text);

        showNotification(context, DEVICE_FOUND_ID,
                context.getString(R.string.notification_found_device_title, device.name),
                text , mainActivityIntent);
    }

    /**
     * Intent matching ignores extras, so each kind's pending intent takes its id as request code:
     * FLAG_UPDATE_CURRENT then puts the newest extras only into the notice of the same kind.
     */
    private static void showNotification(Context context, int id, String title, String text, Intent intent) {
        // Every kind shares the one channel "tv", named by R.string.tv; channel() is called on
        // each post so the channel exists before the notice goes out.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel(context, "tv", R.string.tv))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text);

        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notificationPendingIntent);

        NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // notify with a fixed id replaces any notice of the same kind still showing, so each kind
        // has at most one in the bar.
        nf.notify(id, notification);
    }


    /**
     * Only the device-found notice goes; the other kinds stay.
     */
    public static void cancelDeviceNotification(Context context) {
        NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nf.cancel(DEVICE_FOUND_ID);
    }

    public static void notifyMediaPush(Context context, RemoteDevice device, String title, String text,
                                        String playParam) {
        Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
        intent.putExtra("call_from", "media_push");

        DeviceInfo deviceInfo = (DeviceInfo) device.device;
        if(deviceInfo != null && deviceInfo.deviceMac != null)  {
            intent.putExtra("mac", deviceInfo.deviceMac);
        }
        // playParam is put as it is, null included, next to "call_from" and the optional mac.
        intent.putExtra("mitv_push_data", playParam);
        showNotification(context, MEDIA_PUSH_ID, title, text, intent);
    }

    private static void cancelMediaPush(Context context) {
        NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nf.cancel(MEDIA_PUSH_ID);
    }

    /** The old-user reminder: the device notification is replaced by a new one for the device found. */
    public static void clearOldUserNotify(Context context) {
        cancelDeviceNotification(context);
    }

    /**
     * Posts the same notice as notifyDevicePush.
     */
    public static void showOldUserNotify(Context context, RemoteDevice device) {
        notifyDevicePush(context, device);
    }

    /**
     * With no device the reminder only takes down the device notice; the overload with a device
     * posts one.
     */
    public static void showReminder(Context context) {
        clearOldUserNotify(context);
    }

    public static void showReminder(Context context, RemoteDevice device) {
        showOldUserNotify(context, device);
    }

    public static void showPush(Context context, RemoteDevice device, String title, String text, String playParam) {
        notifyMediaPush(context, device, title, text, playParam);
    }

    /** The home screen came to the front: the device and media notifications, which lead there, are done. */
    public static void check(Context context) {
        // Only the device and media notices go; the shared-remote notice stays.
        cancelDeviceNotification(context);
        cancelMediaPush(context);
    }

    /**
     * Registering a screen does the same as check.
     */
    public static void registerActivity(Context context) {
        check(context);
    }
}
