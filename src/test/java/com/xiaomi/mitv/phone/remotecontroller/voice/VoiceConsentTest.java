package com.xiaomi.mitv.phone.remotecontroller.voice;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.xiaomi.mitv.phone.remotecontroller.PrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.TestXMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.services.MvsHost;

/** M2: the voice assistant's query while voice control is off waits for the user's consent, then is answered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", application = VoiceConsentTest.AssistantOnPhone.class)
public class VoiceConsentTest {
    static MvsHost assistant;

    /** The app's start with the voice assistant on the phone (Android's part: its service is bound). */
    public static final class AssistantOnPhone extends TestXMRCApplication {
        @Override
        public void onCreate() {
            assistant = Screens.bindAssistant(this);
            super.onCreate();
        }
    }

    @After
    public void forgetVoice() {
        Screens.forgetVoice();
    }

    @Test
    public void m2QueryWaitsForConsentAndIsAnsweredAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assistant.askToRegister(app, "mvs-token");
        for (int i = 0; i < 1000 && !assistant.isRegistered(app.getPackageName()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        JSONObject prompts = new JSONObject().put("mitv_not_found_prompt", "附近没有小米电视");
        JSONObject response = new JSONObject().put("answer", new JSONArray().put(new JSONObject().put("content", new JSONObject().put("prompts", prompts))));
        String wait = assistant.understood(app.getPackageName(), "打开电视", "mitv", new JSONObject().put("action", "open"), response).getMsg();
        assertEquals(5, new JSONObject(wait).getInt("resultCode"));

        Intent consent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), consent.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyActivity.class, consent).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1000 && assistant.results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, NetworkUtils2.getBgVoiceControlState(app));
        assertEquals(1, assistant.results.size());
        assertEquals("附近没有小米电视", new JSONObject(assistant.results.get(0)).getString("toDisplay"));
    }
}
