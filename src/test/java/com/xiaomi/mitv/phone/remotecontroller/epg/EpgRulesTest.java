package com.xiaomi.mitv.phone.remotecontroller.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.epg.EpgServer;

/** Rules the guide's screens rest on: the home page's block reply (E1) and the pull-to-refresh lists (E3, E5, E6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class EpgRulesTest {

    /** E1: the home reply read the way the home page reads it (Gson on the raw GenericBlock) gives typed blocks and items. */
    @Test
    @SuppressWarnings("unchecked")
    public void homeReplyReadsAsTypedBlocks() throws Exception {
        EpgServer server = EpgServer.start();
        try (InputStream in = new URL(server.url() + "/controllers/home?&lineup=1002true").openStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(0, reply.getInt("status"));
            GenericBlock<DisplayItem> home = new Gson().fromJson(reply.getJSONObject("data").toString(), GenericBlock.class);
            Block<DisplayItem> tab = home.blocks.get(0);
            assertEquals(301, tab.ui_type.id());
            Block<DisplayItem> channels = tab.blocks.get(0);
            assertEquals(219, channels.ui_type.id());
            DisplayItem first = channels.items.get(0);
            assertEquals("CCTV-1", first.hint.getPrefix() + first.hint.left());
            assertEquals("1", first.target.params.channel_number());
            long now = System.currentTimeMillis() / 1000;
            assertTrue(first.target.params.program_start_time() <= now && now < first.target.params.program_end_time());
            assertEquals(100258, tab.blocks.get(1).ui_type.id());
        } finally {
            server.stop();
        }
    }

    /** A pull starts one refresh until it is finished; the next pull refreshes again. */
    @Test
    public void refreshRunsOnceUntilFinished() {
        FlexibleListView list = new FlexibleListView(XMRCApplication.getInstance());
        AtomicInteger refreshes = new AtomicInteger();
        list.setRefreshListener(refreshes::incrementAndGet);
        list.refresh();
        list.refresh();
        assertEquals(1, refreshes.get());
        list.finishRefresh();
        list.refresh();
        assertEquals(2, refreshes.get());
    }
}
