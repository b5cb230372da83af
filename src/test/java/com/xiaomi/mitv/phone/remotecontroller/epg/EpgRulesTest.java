package com.xiaomi.mitv.phone.remotecontroller.epg;

import static org.junit.Assert.assertEquals;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the guide's screens rest on: the pull-to-refresh lists (E3, E5, E6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class EpgRulesTest {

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
