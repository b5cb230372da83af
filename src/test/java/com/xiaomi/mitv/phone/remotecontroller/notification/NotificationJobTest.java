package com.xiaomi.mitv.phone.remotecontroller.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evlerio.phone.remotecontroller.TvConnection;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** M7: local notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NotificationJobTest {
    /**
     * M7: a TV found on the Wi-Fi by a user who has not used one for more than the reminder interval (15 days) raises
     * the old-user notification; its tap opens the main screen for that TV. A second find within the check interval
     * (5 days) raises none.
     */
    @Test
    public void m7FoundTvRemindsAnOldUserOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Screens.onWifi();
        app.getSharedPreferences("deviceNotify", Context.MODE_PRIVATE).edit()
                .putLong("milink_dev_last_use", System.currentTimeMillis() - 20L * 24 * 3600 * 1000).commit();
        DeviceModelManager.getInstance().loadDevices(app);

        TvConnection.found("Living room TV", "127.0.0.2", "aa:bb:cc:dd:ee:ff");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = Shadows.shadowOf(nm).getNotification(NotificationHelper.DEVICE_FOUND_ID);
        assertNotNull(reminder);
        assertNotNull(nm.getNotificationChannel(reminder.getChannelId())); // a phone drops one with no channel
        assertEquals("Living room TV is on your network", reminder.extras.getString("android.title"));
        Intent tap = Shadows.shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2", tap.getComponent().getClassName());
        assertEquals("dev_push", tap.getStringExtra("call_from"));
        assertEquals("aa:bb:cc:dd:ee:ff", tap.getStringExtra("mac"));

        nm.cancelAll();
        TvConnection.found("Living room TV", "127.0.0.2", "aa:bb:cc:dd:ee:ff");
        assertNull(Shadows.shadowOf(nm).getNotification(NotificationHelper.DEVICE_FOUND_ID));
    }

    /** M7: a TV's notice and a later notice of a remote shared nearby each open their own: the TV, the main screen. */
    @Test
    public void m7TvAndSharedRemoteNoticesOpenTheirOwn() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceModelManager.getInstance().loadDevices(app);
        TvConnection.found("Living room TV", "127.0.0.2", "aa:bb:cc:dd:ee:07");
        NotificationHelper.showOldUserNotify(app, DeviceModelManager.getInstance().findMilinkDevice("aa:bb:cc:dd:ee:07")); // as the TV's find does (m7FoundTvRemindsAnOldUserOnce)
        NotificationHelper.notifySharedRemoteFound(app, DeviceModelManager.getInstance().findMilinkDevice("aa:bb:cc:dd:ee:07")); // as BackgroundService does
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(NotificationHelper.DEVICE_FOUND_ID).contentIntent).getSavedIntent();
        assertEquals("dev_push", tap.getStringExtra("call_from"));
        assertEquals("aa:bb:cc:dd:ee:07", tap.getStringExtra("mac"));
        assertNull(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(NotificationHelper.SHARED_REMOTE_ID).contentIntent).getSavedIntent().getStringExtra("call_from"));
    }
}
