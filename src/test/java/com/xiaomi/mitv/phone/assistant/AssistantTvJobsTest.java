package com.xiaomi.mitv.phone.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.RCClientService;
import com.evlerio.phone.remotecontroller.RemoteControlClientThread;
import com.evlerio.phone.remotecontroller.adb.AdbCommandThread;
import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppLocalActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailEpisodeActivity;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.utils.ApkUploader;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.assistant.AssistantServer;
import standin.wifi.TvBox;

/**
 * The assistant's jobs on the connected TV (T2, T9, T10, M10): the phone connects to the stand-in
 * TV box from its Wi-Fi remote screen, as a user does first; Android's part of binding the app's
 * own services is played here, as Robolectric does not create them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the Wi-Fi screen tests: the TV connections the other screens' tests left are not shared
public class AssistantTvJobsTest {
    private AssistantServer server;
    private TvBox tv;
    private final List<ServiceController<? extends android.app.Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        waitForRcLoops();
        server = new AssistantServer();
        server.start();
        ServerConfig.setServer(server.base());
        tv = new TvBox().start();
        com.evlerio.mdnssd.listener.SdpClientThread.serverAddress = tv.host;
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setNetworkInfo(
                android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        bind(app, com.evlerio.mdnssd.listener.ListenService.class, "evlerio.mdnssd.listener.aidl.IListenService",
                "evlerio.mdnssd.listener.aidl.IListenService.tvassistant");
        bind(app, RCClientService.class, "com.evlerio.remotecontroller.phone.aidl.IRCClientService.remotecontroller",
                "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant");
        bind(app, com.evlerio.phone.remotecontroller.airkan.AirkanService.class);
    }

    private void bind(Application app, Class<? extends android.app.Service> cls, String... actions) {
        services.add(Robolectric.buildService(cls).create());
        android.app.Service service = services.get(services.size() - 1).get();
        ComponentName name = new ComponentName(app, cls);
        Intent explicit = new Intent(app, cls);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(explicit, name, service.onBind(explicit));
        for (String action : actions) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
    }

    /** The services stop and the singletons the connection filled are reset: the next start of the app knows no TV. */
    @After
    public void tearDown() throws Exception {
        tv.stop();
        // the client service quits its ADB and RC threads through the threads' handlers: wait until the threads have made them
        AdbCommandThread adb = ReflectionHelpers.getField(services.get(1).get(), "adbThread");
        RemoteControlClientThread rc = ReflectionHelpers.getField(services.get(1).get(), "rcThread");
        while ((adb != null && adb.handler == null) || (rc != null && rc.isAlive() && ReflectionHelpers.getField(rc, "handler") == null)) {
            Thread.sleep(5);
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        waitForRcLoops();
        server.stop();
        ServerConfig.setServer(null);
        RCClientService.deviceRegistry = new com.evlerio.airkan.common.ServiceRegistry();
        com.evlerio.mdnssd.listener.ListenService.sServiceCache = new com.evlerio.mdnssd.listener.ServiceCache();
        ReflectionHelpers.setStaticField(AirkanManager.class, "INSTANCE", ReflectionHelpers.callConstructor(AirkanManager.class));
        AirkanManager.initialized = false;
        ReflectionHelpers.setStaticField(AssistantConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(VideoUtil.class, "instance", null);
        ApkUploader.getInstance().apkList = new java.util.ArrayList<>();
        ApkUploader.getInstance().uploading = false;
    }

    /** T2: the detail's play sends the video, its first episode from its first source, to the TV; its episodes page plays the one tapped. */
    @Test
    public void t2DetailPlaysOnTheTv() throws Exception {
        connect();
        Activity detail = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("mediaID", "103").putExtra("name", "Weekend Show")).setup().get();
        TextView info = detail.findViewById(R.id.video_detail_desc);
        waitFor(() -> info.getText().toString().contains("variety show"));
        detail.findViewById(R.id.video_detail_play).performClick();
        waitFor(() -> !tv.intents.isEmpty());
        assertEquals("com.xiaomi.mitv.phone.assistant.PLAY mitv://video/play?mediaid=103&ci=20190105&source=2&cp=cp103b&category=综艺",
                tv.intents.get(0));
        // the episodes: a tap plays that one
        detail.findViewById(R.id.video_detail_episodes).performClick();
        Activity episodes = Robolectric.buildActivity(VideoDetailEpisodeActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        View[] episode = new View[1];
        waitFor(() -> (episode[0] = episodes.getWindow().getDecorView().findViewWithTag(20190112)) != null);
        episode[0].performClick();
        waitFor(() -> tv.intents.size() > 1);
        assertTrue(tv.intents.get(1), tv.intents.get(1).contains("mediaid=103&ci=20190112&"));
    }

    /** T9: the install button of a store app's detail has the TV install it from the store. */
    @Test
    public void t9DetailInstallsOnTheTv() throws Exception {
        connect();
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AppDetailActivity.class).putExtra(AppDetailActivity.EXTRA_APP_ID, "4")).setup().get();
        waitFor(() -> ReflectionHelpers.getField(detail, "detailInfo") != null);
        View header = ReflectionHelpers.getField(detail, "header");
        header.findViewById(R.id.app_control_button).performClick();
        waitFor(() -> !tv.installs.isEmpty());
        assertEquals("4 2", tv.installs.get(0));
    }

    /** T10: a store app the TV lists as installed opens on the TV; a local APK the local apps screen lists is pushed to it, whole. */
    @Test
    public void t10OpensAnInstalledAppAndPushesALocalApk() throws Exception {
        tv.installedApps.put("com.example.cartoons", "Kids Cartoons");
        connect();
        waitFor(() -> AppLocalManager.isInstalled("com.example.cartoons"));
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AppDetailActivity.class).putExtra(AppDetailActivity.EXTRA_APP_ID, "4")).setup().get();
        waitFor(() -> ReflectionHelpers.getField(detail, "detailInfo") != null);
        ((View) ReflectionHelpers.getField(detail, "header")).findViewById(R.id.app_control_button).performClick();
        waitFor(() -> !tv.openedApps.isEmpty());
        assertEquals("com.example.cartoons", tv.openedApps.get(0));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/remote.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        Activity local = Robolectric.buildActivity(AppLocalActivity.class).setup().get();
        ListView list = local.findViewById(R.id.app_list);
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.app_status_text).performClick();
        waitFor(() -> !tv.uploads.isEmpty());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), tv.uploads.values().iterator().next());
    }

    /** M10: connecting to a TV asks its version, then (a new enough one) its Bluetooth MAC, kept with the TV, and its VIP state. */
    @Test
    public void m10ConnectingProbesTheTv() throws Exception {
        connect();
        AssistantConfig config = AssistantConfig.getInstance();
        waitFor(() -> config.vipStatus != -1 && !DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac).btMac.isEmpty());
        assertEquals(40, config.version);
        assertEquals(1, config.vipStatus);
        assertEquals(tv.bluetoothMac, DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac).btMac);
    }

    /**
     * Waits (up to 5 s) until the send and receive loops of an earlier connection have ended: they share the RC
     * thread's static flags and queue with the next connection, whose packets an old send loop would take.
     */
    private static void waitForRcLoops() throws InterruptedException {
        for (int i = 0; i < 100 && (ReflectionHelpers.<AtomicBoolean>getStaticField(RemoteControlClientThread.class, "sendingFlag").get()
                || ReflectionHelpers.<AtomicBoolean>getStaticField(RemoteControlClientThread.class, "receivingFlag").get()); i++) {
            Thread.sleep(50);
        }
    }

    /** Opens the Wi-Fi remote of the TV, as the device list does, and waits until it is connected. */
    private MiWifiRCActivity connect() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MiWifiRCActivity.class).putExtra("mac", tv.mac);
        MiWifiRCActivity remote = Robolectric.buildActivity(MiWifiRCActivity.class, open).setup().get();
        waitFor(() -> remote.isConnected() && tv.connections() > 0);
        assertTrue("the remote connects to the TV (box links: " + tv.connections() + ")", remote.isConnected() && tv.connections() > 0);
        return remote;
    }

    /** Waits (up to 20 s) while the main looper runs, its clock going along. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
