package com.xiaomi.mitv.phone.remotecontroller.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.getSharedPreferences("deviceNotify", Context.MODE_PRIVATE).edit()
                .putLong("milink_dev_last_use", System.currentTimeMillis() - 20L * 24 * 3600 * 1000).commit();
        DeviceModelManager.getInstance().loadDevices(app);

        found("Living room TV");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = Shadows.shadowOf(nm).getNotification(NotificationHelper.DEVICE_FOUND_ID);
        assertNotNull(reminder);
        Intent tap = Shadows.shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2", tap.getComponent().getClassName());
        assertEquals("dev_push", tap.getStringExtra("call_from"));
        assertEquals("aa:bb:cc:dd:ee:ff", tap.getStringExtra("mac"));

        nm.cancelAll();
        found("Living room TV");
        assertNull(Shadows.shadowOf(nm).getNotification(NotificationHelper.DEVICE_FOUND_ID));
    }

    /** What the discovery hands on for one TV (AirkanManager.processDevices, createDeviceItem). */
    private static void found(String name) {
        ParcelDeviceData tv = new ParcelDeviceData();
        tv.deviceId = name;
        tv.address = "127.0.0.2";
        tv.macAddress = "aa:bb:cc:dd:ee:ff";
        tv.deviceName = "_rc._tcp.local.";
        List<RemoteDevice> found = new ArrayList<>();
        found.add(new RemoteDevice(tv.deviceId, 100, new DeviceInfo(tv.macAddress, "606", tv)));
        DeviceModelManager.getInstance().setMilinkDevices(found);
    }
}
