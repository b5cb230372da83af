package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A1-A4 of the start (JOBS.md), through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static PrivacyActivity answerPrivacy(int button) {
        PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return gate;
    }

    /**
     * A1: the privacy gate (CN). Agreeing through PrivacyActivity's ConfirmDialog stores the agreement, tells the
     * screens (notify_privacy_changed) and goes back to the launcher; refusing in CN stores it and ends the app.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a1PrivacyGateInChina() {
        Context app = XMRCApplication.getInstance();
        assertEquals(NetworkUtils2.PRIVACY_UNSET, NetworkUtils2.getPrivacyState(app));
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("notify_privacy_changed"));

        PrivacyActivity refused = answerPrivacy(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(NetworkUtils2.PRIVACY_DECLINED, NetworkUtils2.getPrivacyState(app));
        assertTrue(refused.isFinishing());
        assertNull(Shadows.shadowOf(refused).getNextStartedActivity());
        assertEquals(0, changes.get());

        PrivacyActivity agreed = answerPrivacy(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NetworkUtils2.PRIVACY_AGREED, NetworkUtils2.getPrivacyState(app));
        assertEquals(1, changes.get());
        assertTrue(agreed.isFinishing());
        assertEquals("com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2",
                Shadows.shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());
    }

    /** A1: outside CN a refusal is stored and the app goes on (the guide, shop and TV tabs then ask again). */
    @Test
    @Config(qualifiers = "en-rIN")
    public void a1PrivacyRefusalOutsideChinaGoesOn() {
        PrivacyActivity refused = answerPrivacy(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(NetworkUtils2.PRIVACY_DECLINED, NetworkUtils2.getPrivacyState(XMRCApplication.getInstance()));
        assertEquals("com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2",
                Shadows.shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    /** A1: users who agreed under the old boolean setting count as agreed. */
    @Test
    public void a1OldAgreementCountsAsAgreed() {
        Context app = XMRCApplication.getInstance();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("preference_key_privacy", true).commit();
        assertEquals(NetworkUtils2.PRIVACY_AGREED, NetworkUtils2.getPrivacyState(app));
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_DECLINED);
        assertEquals(NetworkUtils2.PRIVACY_DECLINED, NetworkUtils2.getPrivacyState(app));
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("preference_key_privacy"));
    }
}
