/*
 * Turns an EPG booking alarm broadcast into a notification for the user. onReceive accepts only
 * intents whose action matches EPGBookManager.BOOK_ACTION and that carry a "msg" extra. It then
 * picks where a tap leads: the program detail screen when a PROGRAM_ID extra is present, otherwise
 * the main screen. It wraps that target in a PendingIntent and posts the notification. The request
 * code and the notification id both come from EPGBookManager's shared counter, so each alarm also
 * advances the ids that bookEvent draws from. showBookNotification repeats the same steps without
 * the action check.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;

public class EPGBookAlarmReceiver extends BroadcastReceiver {
    private final String TAG = EPGBookAlarmReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action match ignores case. The "msg" extra must be present, but its value may still
        // be null and is shown as the content text as it is.
        if (intent.getAction().equalsIgnoreCase(EPGBookManager.BOOK_ACTION) && intent.hasExtra("msg")) {
            new StringBuilder("receive book alarm msg: ").append(intent.getStringExtra(EPGBookManager.MSG_EXTRA));
            // One id serves as both the PendingIntent request code and the notification id. When
            // the counter wraps, a reused id replaces any notification still showing under that
            // id.
            int nextId = EPGBookManager.getInstance().nextIntentId();
            String title = context.getResources().getString(R.string.notification_title);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intentTmp = new Intent();
            if(intent.hasExtra("PROGRAM_ID")) {
                intentTmp.setClass(context, EPGDetailActivityV53.class);
                intentTmp.putExtra("PROGRAM_ID", intent.getStringExtra("PROGRAM_ID"));
                intentTmp.putExtra("PROGRAM_NAME", intent.getStringExtra("PROGRAM_NAME"));
                intentTmp.putExtra("PROGRAM_POSTER", intent.getStringExtra("PROGRAM_POSTER"));
                intentTmp.putExtra("CHANNEL_NUMBER", intent.getStringExtra("CHANNEL_NUMBER"));
                intentTmp.putExtra("CHANNEL_NAME", intent.getStringExtra("CHANNEL_NAME"));
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from a
                // notification and not from an activity context.
                intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intentTmp.setClass(context, HoriWidgetMainActivityV2.class);
                intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            String msg = intent.getStringExtra(EPGBookManager.MSG_EXTRA);
            // FLAG_UPDATE_CURRENT means that if a PendingIntent with this request code and an
            // equal target intent already exists, its extras are replaced with the current
            // program's.
            PendingIntent contentIntent = PendingIntent.getActivity(context, nextId, intentTmp, PendingIntent.FLAG_UPDATE_CURRENT);

            // On SDK levels below 16, nothing is posted, although an id has already been consumed
            // from the counter.
            if (Build.VERSION.SDK_INT >= 16) {
                Notification notification = new NotificationCompat.Builder(context, NotificationHelper.channel(context, "booking", R.string.notification_title))
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis()).build();
                // The defaults are set after build(), so the sound and vibration flags are written
                // directly onto the finished Notification.
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                mNotificationManager.notify(nextId, notification);
            }
        }
    }

    // Builds and shows the notification for a booked program
    private static void showBookNotification(Context context, Intent intent) {
        // Builds the same intent, PendingIntent and notification as onReceive from the alarm
        // intent's extras, but does not check the action or whether a "msg" extra exists.
        int nextId = EPGBookManager.getInstance().nextIntentId();
        String title = context.getResources().getString(R.string.notification_title);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentTmp = new Intent();
        if (intent.hasExtra("PROGRAM_ID")) {
            intentTmp.setClass(context, EPGDetailActivityV53.class);
            intentTmp.putExtra("PROGRAM_ID", intent.getStringExtra("PROGRAM_ID"));
            intentTmp.putExtra("PROGRAM_NAME", intent.getStringExtra("PROGRAM_NAME"));
            intentTmp.putExtra("PROGRAM_POSTER", intent.getStringExtra("PROGRAM_POSTER"));
            intentTmp.putExtra("CHANNEL_NUMBER", intent.getStringExtra("CHANNEL_NUMBER"));
            intentTmp.putExtra("CHANNEL_NAME", intent.getStringExtra("CHANNEL_NAME"));
            intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intentTmp.setClass(context, HoriWidgetMainActivityV2.class);
            intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String msg = intent.getStringExtra(EPGBookManager.MSG_EXTRA);
        PendingIntent contentIntent = PendingIntent.getActivity(context, nextId, intentTmp, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 16) {
            Notification notification = new NotificationCompat.Builder(context, NotificationHelper.channel(context, "booking", R.string.notification_title))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis()).build();
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(nextId, notification);
        }

    }
}
