package com.xiaomi.mitv.phone.remotecontroller.epg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.epg.EpgServer;

/** Jobs E1-E12 (JOBS.md) of the CN guide, from the screens the app opens, against the guide's stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class EpgJobsTest {
    private EpgServer server;

    @Before
    public void setUp() throws Exception {
        server = EpgServer.start();
        ServerConfig.setServer(server.url());
        NetworkUtils2.setPrivacyState(XMRCApplication.getInstance(), NetworkUtils2.PRIVACY_AGREED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the stand-in's replies (answered on Volley's and the guide's threads) are shown. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main activity's tab as it is shown: the fragment in a running activity, laid out on a phone screen. */
    private static FragmentActivity showTab(Fragment tab) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        settle();
        return host;
    }

    /** E1: the CN EPG tab (EpgFragment -> EPGHomePageV52) asks for the home blocks and lays out the channels served. */
    @Test
    public void e1EpgTabShowsHomeBlocks() throws Exception {
        FragmentActivity main = showTab(new EpgFragment());
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/controllers/home?"));
        assertNotNull(findText(main.getWindow().getDecorView(), "CCTV-1"));
        assertNotNull(findText(main.getWindow().getDecorView(), "朝闻天下"));
    }
}
