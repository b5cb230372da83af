package com.xiaomi.mitv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.epg.EpgServer;

/** The guide's client (EpgManager, Downloader, MiHttpRequest/Result, MiObjectCache) that jobs E1-E11 rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class EpgClientTest {
    private EpgServer server;
    private EpgManager epg;

    @Before
    public void setUp() throws Exception {
        server = EpgServer.start();
        ServerConfig.setServer(server.url());
        epg = AppConfig.getEpgManager();
        epg.clearCache();
        epg.setLineupId(null);
    }

    @After
    public void tearDown() {
        ServerConfig.setServer(null);
        server.stop();
    }

    /** Runs one async call and waits for the listener's last answer. */
    private static Object await(Consumer<EpgManager.OnDataUpdated> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        boolean[] done = {false};
        EpgManager.OnDataUpdated listener = data -> {
            result.set(data);
            done[0] = true;
        };
        call.accept(listener);
        for (int i = 0; i < 2000 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The manager holds its listener weakly (a screen keeps its own): held here until the answer, or a GC drops it.
        java.lang.ref.Reference.reachabilityFence(listener);
        assertTrue("no answer", done[0]);
        return result.get();
    }

    /** A still-valid cached answer is served without asking the server again; a refused one gives null. */
    @Test
    public void cachePolicyAndRefusedAnswers() throws Exception {
        epg.setLineupId("1001");
        epg.setApiCachePolicy(EpgManager.API_CHANNELS, new EpgManager.CachePolicy(EpgManager.VALID_CACHE, 60));
        await(epg::getChannelsAsync);
        int asked = server.requests.size();
        assertEquals(5, ((List<?>) await(epg::getChannelsAsync)).size());
        assertEquals(asked, server.requests.size());

        assertNull(await(l -> epg.getProgramAsync("no_such_program", l)));
    }

}
