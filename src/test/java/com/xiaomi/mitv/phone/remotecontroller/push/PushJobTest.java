package com.xiaomi.mitv.phone.remotecontroller.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
