package com.xiaomi.mitv.phone.remotecontroller.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.services.ServicesServer;

/** M4: ads come from the ad service (a stand-in that answers none). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AdJobTest {
    /**
     * M4: the screens ask the ad helper first (ControllerFragment.loadControllerAd, VideoChinaHomeView.onPause): with no
     * system ad service it offers no slot; the loader of a placement asks the ad service with the phone's hashed id
     * (set up by the helper) and gets none.
     */
    @Test
    public void m4ControllerListAsksForItsAdAndGetsNone() throws Exception {
        ServicesServer server = new ServicesServer();
        ServerConfig.setServer(server.start());
        try {
            final List<AdInfo> answers = new ArrayList<>();
            assertFalse(AdUtils.getInstance().isNotRecentlyShown("1.1.f.1"));
            AdDataLoader.loadAdInfo("controller", true, answers::add);
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, answers.size());
            assertEquals(null, answers.get(0));
            String request = server.received.get(0);
            assertTrue(request, request.startsWith("GET /api/a3/rc_emc?") && request.contains("_emcp=controller")
                    && request.matches(".*_devid=[0-9a-f]{32}.*"));
        } finally {
            ServerConfig.setServer(null);
            server.stop();
        }
    }
}
