package com.evlerio.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.wifi.TvBox;

/**
 * The W jobs from the Wi-Fi remote screen the app opens for a TV row (MiWifiRCActivity with the TV's MAC, as
 * DeviceModelManager builds it), against the stand-in TV box; Android's part of binding the app's own services
 * (AirkanService -> RCClientService -> ListenService) is played here, as Robolectric does not create them.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiScreenJobsTest {
    private TvBox tv;

    @Before
    public void setUp() throws Exception {
        // each test is a new start of the app: the TVs an earlier one found and its TV connection are not known
        RCClientService.deviceRegistry = new com.evlerio.airkan.common.ServiceRegistry();
        com.evlerio.mdnssd.listener.ListenService.sServiceCache = new com.evlerio.mdnssd.listener.ServiceCache();
        ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.class, "INSTANCE",
                ReflectionHelpers.callConstructor(com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.class));
        com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.initialized = false;
        tv = new TvBox().start();
        com.evlerio.mdnssd.listener.SdpClientThread.serverAddress = tv.host;
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setNetworkInfo(
                android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        // in the order Android creates them: each one binds the next as it is bound
        bind(app, com.evlerio.mdnssd.listener.ListenService.class, "evlerio.mdnssd.listener.aidl.IListenService",
                "evlerio.mdnssd.listener.aidl.IListenService.tvassistant");
        bind(app, RCClientService.class, "com.evlerio.remotecontroller.phone.aidl.IRCClientService.remotecontroller",
                "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant");
        bind(app, com.evlerio.phone.remotecontroller.airkan.AirkanService.class);
    }

    private void bind(Application app, Class<? extends android.app.Service> cls, String... actions) {
        android.app.Service service = Robolectric.buildService(cls).create().get();
        ComponentName name = new ComponentName(app, cls);
        Intent explicit = new Intent(app, cls);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(explicit, name, service.onBind(explicit));
        for (String action : actions) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** Waits (up to 20 s, the TV found and connected on a busy machine) while the main looper runs, its clock going along. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the Wi-Fi remote of the TV and waits until it is connected. */
    private MiWifiRCActivity openRemote() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MiWifiRCActivity.class).putExtra("mac", tv.mac);
        MiWifiRCActivity activity = Robolectric.buildActivity(MiWifiRCActivity.class, open).setup().get();
        waitFor(() -> activity.isConnected() && tv.connections() > 0);
        assertTrue("the remote connects to the TV", activity.isConnected());
        return activity;
    }

    /** W2: the remote screen connects to the TV it was opened for; its d-pad sends the key. */
    @Test
    public void w2WifiRemoteSendsKeys() throws Exception {
        MiWifiRCActivity activity = openRemote();
        activity.findViewById(R.id.btn_dpad_up).performClick();
        waitFor(() -> !tv.keyCodes(KeyEvent.ACTION_UP).isEmpty());
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_UP), tv.keyCodes(KeyEvent.ACTION_UP));
    }

    /** W6: the remote's apps button lists the TV's apps over its RPC service (9093); a tap opens one on the TV. */
    @Test
    public void w6ListAndOpenTvApps() throws Exception {
        MiWifiRCActivity activity = openRemote();
        View apps = ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_application_textbuttonwidget)).getIconView();
        apps.performClick();
        waitFor(() -> com.xiaomi.mitv.phone.assistant.app.AppLocalManager.getAppList(tv.mac) != null
                && !com.xiaomi.mitv.phone.assistant.app.AppLocalManager.getAppList(tv.mac).isEmpty());
        apps.performClick();
        com.xiaomi.mitv.phone.assistant.ui.dialog.AppListPopup popup =
                ReflectionHelpers.getField(activity, "installedAppsPopup");
        assertTrue(popup.isShowing());
        popup.pageViews.get(0).performItemClick(null, 1, 1);
        waitFor(() -> !tv.openedApps.isEmpty());
        assertEquals(List.of("com.example.tv.music"), tv.openedApps);
    }

    /** W4: the mute button reads the TV's volume over its HTTP API (6095) and sets it to 0. */
    @Test
    public void w4MuteTheTv() throws Exception {
        MiWifiRCActivity activity = openRemote();
        waitFor(() -> ReflectionHelpers.getField(activity, "milinkController") != null);
        ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_mute_textbuttonwidget)).getIconView().performClick();
        waitFor(() -> tv.volume == 0);
        assertEquals(0, tv.volume);
    }

    /** W10: while the remote is connected, the TV asks the phone to emit an IR code; the app broadcasts SEND_IR. */
    @Test
    public void w10TvAsksThePhoneToEmitIr() throws Exception {
        openRemote();
        tv.requestIr("NEC:0x20DF10EF");
        waitFor(() -> !sentIr().isEmpty());
        assertEquals(List.of("NEC:0x20DF10EF"), sentIr());
    }

    static List<String> sentIr() {
        List<String> codes = new java.util.ArrayList<String>();
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.evlerio.airkan.remotecontroller.SEND_IR".equals(i.getAction())) {
                codes.add(i.getStringExtra("data"));
            }
        }
        return codes;
    }

    /**
     * W13: the touch pad's screenshot button has the TV capture its screen (/controller?action=capturescreen); the
     * picture lands in DCIM/Screenshots and a tap on the notice opens it in ScreenShotPictureActivity.
     */
    @Test
    public void w13TvScreenshotOpensInTheViewer() throws Exception {
        MiWifiRCActivity activity = openRemote();
        ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_screenshot_textbuttonwidget)).getIconView().performClick();
        com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteTouchpadMiBoxView pad =
                ReflectionHelpers.getField(activity, "remoteControlView");
        waitFor(() -> ReflectionHelpers.getField(pad, "popupWindow") != null
                && ((android.widget.PopupWindow) ReflectionHelpers.getField(pad, "popupWindow")).isShowing());
        assertEquals(1, tv.screenshots);
        ((android.widget.PopupWindow) ReflectionHelpers.getField(pad, "popupWindow")).getContentView().performClick();
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity.class.getName(),
                viewer.getComponent().getClassName());
        java.io.File shot = new java.io.File(viewer.getStringExtra("path"));
        assertTrue(shot.getName().startsWith("MITVScreenshot_"));
        byte[] image = java.nio.file.Files.readAllBytes(shot.toPath());
        assertEquals("PNG", new String(image, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
    }
}
