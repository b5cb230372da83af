package com.xiaomi.mitv.phone.remotecontroller.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.evlerio.phone.remotecontroller.TvConnection;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** M6: a push reaches the app's receiver (manifest) and is acted on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PushJobTest {
    private static void push(Application app, String type, String content) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra("type", type).putExtra("content", content).putExtra("title", "EPG"));
        ShadowLooper.idleMainLooper();
    }

    /** M6: an arrived push is kept in the history; tapping it opens the guide page of the main screen. */
    @Test
    public void m6PushIsRecordedAndItsTapOpensTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        String content = "{\"action\":\"launchEpg\",\"event\":{\"id\":7}}";
        push(app, "arrived", content);
        assertEquals(content, PushHistoryManager.getHistory().get(0).g);

        push(app, "clicked", content);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2", opened.getComponent().getClassName());
        assertEquals("epg", opened.getStringExtra("page"));
        assertEquals("{\"id\":7}", opened.getStringExtra("event"));
    }

    /** M6: a new start from a TV push's tap (mitv_wifi_rc, the TV on the Wi-Fi) opens that TV's remote, which opens the pushed video. */
    @Test
    public void m6TvPushTapOpensTheTvsRemoteAndItsVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
        Screens.onWifi();
        Screens.forgetDevices(); // a new start
        TvConnection.found("TV", "127.0.0.1", "10:48:B1:00:00:06");
        push(app, "clicked", "{\"action\":\"mitv_wifi_rc\",\"mitv_push_data\":{\"cntv_media_id\":\"m_6\",\"media_name\":\"Film\"}}");
        HoriWidgetMainActivityV2 main = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        Intent remote = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("10:48:B1:00:00:06", remote == null ? null : remote.getStringExtra("mac"));
        Intent video = Shadows.shadowOf(Robolectric.buildActivity(MiWifiRCActivity.class, remote).setup().get()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("m_6", video.getStringExtra("mediaID"));
    }
}
