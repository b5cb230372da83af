package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A1-A4 of the start (JOBS.md), through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static AlertDialog answer(Activity host, int button) {
        ConfirmDialog dialog = new ConfirmDialog(host);
        dialog.show();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shown.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shown;
    }

    /** A1: the privacy gate. Consent through ConfirmDialog stores the agreement and tells the screens. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a1PrivacyConsentIsStoredAndBroadcast() {
        Context app = XMRCApplication.getInstance();
        assertEquals(NetworkUtils2.PRIVACY_UNSET, NetworkUtils2.getPrivacyState(app));
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("notify_privacy_changed"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        answer(host, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(NetworkUtils2.PRIVACY_UNSET, NetworkUtils2.getPrivacyState(app));
        assertEquals(0, changes.get());

        boolean[] result = new boolean[2];
        ConfirmDialog dialog = new ConfirmDialog(host);
        dialog.show();
        dialog.listener = (confirmed, checked) -> result[0] = confirmed;
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(result[0]);
        assertEquals(NetworkUtils2.PRIVACY_AGREED, NetworkUtils2.getPrivacyState(app));
        assertEquals(1, changes.get());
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
