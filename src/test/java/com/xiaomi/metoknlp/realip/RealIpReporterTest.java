package com.xiaomi.metoknlp.realip;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.xiaomi.metoknlp.ConfigManager;
import com.xiaomi.metoknlp.MetokService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.services.ServicesServer;

/** M11 metoknlp: the reporter's steps end in one report to the host service, with the Wi-Fi and the public address. */
@RunWith(RobolectricTestRunner.class)
public class RealIpReporterTest {
    private ServicesServer server;

    @After
    public void tearDown() {
        ConfigManager.getInstance().preferences = null;
        server.stop();
    }

    @Test
    public void reportCarriesTheWifiAndThePublicAddress() throws Exception {
        server = new ServicesServer();
        String base = server.start();
        MetokService host = Robolectric.setupService(MetokService.class);
        List<String> reports = new ArrayList<>();
        host.callbacks.add(reports::add);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setSSID("home");
        Shadows.shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        Shadows.shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        Shadows.shadowOf(host.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ConfigManager.getInstance().preferences = host.getSharedPreferences("metok", Context.MODE_PRIVATE);
        ConfigManager.getInstance().preferences.edit().putBoolean("m_e", true).putString("m_s_u", base).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        RealIpReporter reporter = new RealIpReporter();
        reporter.context = host;
        reporter.clientInfo = new ClientInfo(reporter, (byte) 0);
        reporter.runStateMachine();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(reports.get(0));
        assertEquals("aa:bb:cc:dd:ee:ff", report.getString("bssid"));
        assertEquals("127.0.0.1", report.getString("realIp"));
        assertEquals(List.of("GET /api/v2/realip"), server.received);
    }
}
