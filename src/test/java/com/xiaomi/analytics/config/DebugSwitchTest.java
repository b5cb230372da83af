package com.xiaomi.analytics.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.analytics.config.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M11 analytics config: the debug and staging switches follow their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DebugSwitchTest {
    @Test
    public void broadcastsTurnDebugAndStagingOnAndOff() {
        Context context = RuntimeEnvironment.getApplication();
        DebugSwitch debugSwitch = DebugSwitch.getInstance(context);
        debugSwitch.receiver.onReceive(context, new Intent("com.xiaomi.analytics.intent.DEBUG_ON"));
        debugSwitch.receiver.onReceive(context, new Intent("com.xiaomi.analytics.intent.STAGING_ON"));
        assertTrue(Logger.debugEnabled);
        assertTrue(DebugSwitch.staging);
        debugSwitch.receiver.onReceive(context, new Intent("com.xiaomi.analytics.intent.DEBUG_OFF"));
        debugSwitch.receiver.onReceive(context, new Intent("com.xiaomi.analytics.intent.STAGING_OFF"));
        assertFalse(Logger.debugEnabled);
        assertFalse(DebugSwitch.staging);
    }
}
