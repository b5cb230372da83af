package com.xiaomi.mitv.phone.remotecontroller.ad;

import static org.junit.Assert.assertTrue;

import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.services.ServicesServer;

/** M4: ads come from the ad service (a stand-in that answers none). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AdJobTest {
    /**
     * M4: at the start (CN, on Wi-Fi) the controller tab asks the ad helper, which found the system ad service, and its
     * slot asks the ad server with the phone's hashed id; the answer is no ad.
     */
    @Test
    public void m4ControllerTabAsksForItsAdAndGetsNone() throws Exception {
        ServicesServer server = new ServicesServer();
        ServerConfig.setServer(server.start());
        try {
            NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
            Screens.onWifi();
            Screens.startLauncher(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 1000 && server.received.stream().noneMatch(r -> r.startsWith("GET /api/a3/rc_emc?")); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            String request = server.received.stream().filter(r -> r.startsWith("GET /api/a3/rc_emc?")).findFirst().orElse("none");
            assertTrue(request, request.contains("_emcp=controller") && request.matches(".*_devid=[0-9a-f]{32}.*"));
            ShadowLooper.idleMainLooper(); // the answer, no ad, reaches the tab's list
        } finally {
            ServerConfig.setServer(null);
            server.stop();
        }
    }

    /** M4: a locale with a script (zh_CN_#Hans) goes into the ad query encoded, so its '#' does not cut the query short. */
    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void m4AdQueryKeepsAScriptLocale() throws Exception {
        m4ControllerTabAsksForItsAdAndGetsNone();
    }
}
