package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import co.ralderia.sensy.SensySDK;

import com.evlerio.phone.remotecontroller.R;
import com.evlerio.phone.remotecontroller.TvConnection;

import com.xiaomi.mitv.phone.remotecontroller.b.ControllerFragment;
import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.global.UserActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.remotecall.LockScreenProvider;
import com.xiaomi.mitv.phone.remotecontroller.remotecall.RemoteCallHandlerActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.mishop.MishopFragment;
import com.xiaomi.mitv.phone.remotecontroller.user.UserFragment;

import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.concurrent.atomic.AtomicInteger;

import standin.epg.EpgServer;
import standin.sensy.SensyServer;
import standin.wifi.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs A1-A4 of the start (JOBS.md), through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /** Opens the privacy gate for the intent that started it (none: opened by itself) and answers its dialog. */
    private static PrivacyActivity answerPrivacy(Intent gate, int button) {
        PrivacyActivity answered = Robolectric.buildActivity(PrivacyActivity.class, gate).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return answered;
    }

    @After
    public void forgetDevices() {
        Screens.forgetDevices();
        ReflectionHelpers.setStaticField(InitManager.class, "secondaryInitialized", false); // the next test's start starts the services again
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Class<?> tabFragment(HoriWidgetMainActivityV2 main, int id) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
        return fragment == null || !fragment.isVisible() ? null : fragment.getClass();
    }

    /**
     * A1 (CN): the launcher sends a new user to the privacy gate (its Agree and Disagree readable); agreeing stores it, tells the screens
     * (notify_privacy_changed) and starts the launcher again, which shows its tabs (the store in CN; the TV tab only
     * once a TV was found); each tab click opens its fragment; offline, the Me tab's Help opens the page the app carries.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a1StartAgreeAndTabsInChina() throws Exception {
        EpgServer epg = EpgServer.start();
        String server = ServerConfig.getServer();
        try {
            ServerConfig.setServer(epg.url());
            Context app = XMRCApplication.getInstance();
            AtomicInteger changes = privacyChanges(app);
            Activity launcher = Screens.startLauncher(app).get();
        assertTrue(launcher.isFinishing());
        Intent gate = Shadows.shadowOf(XMRCApplication.getInstance()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), gate.getComponent().getClassName());
        PrivacyActivity agreed = answerPrivacy(gate, AlertDialog.BUTTON_POSITIVE);
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog(); // its Agree and Disagree (the theme's accent) read on the dialog's colour
        int under = asked.getContext().obtainStyledAttributes(new int[] {android.R.attr.colorBackground}).getColor(0, 0);
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(asked.getButton(button).getCurrentTextColor(), under) >= 4.5);
        }
        assertEquals(NetworkUtils2.PRIVACY_AGREED, NetworkUtils2.getPrivacyState(app));
        assertEquals(1, changes.get());
        Intent again = Shadows.shadowOf(agreed).getNextStartedActivity();
        HoriWidgetMainActivityV2 main = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, again).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ControllerFragment.class, tabFragment(main, R.id.tab_controller));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_store).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_mitv).getVisibility());
        click(main, R.id.tab_epg);
        assertEquals(EpgFragment.class, tabFragment(main, R.id.tab_epg));
        click(main, R.id.tab_store);
        assertEquals(MishopFragment.class, tabFragment(main, R.id.tab_store));
        click(main, R.id.tab_user);
        assertEquals(UserFragment.class, tabFragment(main, R.id.tab_user));
        assertEquals(null, tabFragment(main, R.id.tab_epg));
        Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null); // offline, Help opens the page the app carries
        main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_user)).getView().findViewWithTag(6).performClick();
        String help = Shadows.shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.URL_KEY);
        main.getAssets().open(help.substring("file:///android_asset/".length())).close(); // there to show
        click(main, R.id.tab_controller);
        assertEquals(ControllerFragment.class, tabFragment(main, R.id.tab_controller));
        } finally { // later tests find the server setting as it was
        ServerConfig.setServer(server);
        epg.stop();
        }
    }

    /**
     * A1 (IN): the tabs without the store (the sensy tests open the guide from this launcher's EPG tab); the installed
     * app asks what the parts it starts call on a phone: a key's vibration, the network and Wi-Fi checks of the TV
     * discovery and its Wi-Fi multicast lock, the Bluetooth box scan.
     */
    @Test
    @Config(qualifiers = "en-rIN")
    public void a1TabsInIndia() throws Exception {
        String server = ServerConfig.getServer();
        String root = SensySDK.ROOT_URL;
        ServerConfig.setServer(SensyServer.shared().root());
        SensySDK.ROOT_URL = SensyServer.shared().root();
        try {
            NetworkUtils2.setPrivacyState(XMRCApplication.getInstance(), NetworkUtils2.PRIVACY_AGREED);
            HoriWidgetMainActivityV2 main = (HoriWidgetMainActivityV2) Screens.startLauncher(XMRCApplication.getInstance()).get();
            ShadowLooper.idleMainLooper();
            assertEquals(ControllerFragment.class, tabFragment(main, R.id.tab_controller));
            assertEquals(View.VISIBLE, main.findViewById(R.id.tab_epg).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.tab_store).getVisibility());
            java.util.List<String> asked = java.util.Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (String used : new String[] {android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                    android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN}) {
                assertTrue(used, asked.contains(used));
            }
        } finally {
            ServerConfig.setServer(server);
            SensySDK.ROOT_URL = root;
        }
    }

    /** A1: outside CN a refusal is stored and the app goes on (the guide, shop and TV tabs then ask again). */
    @Test
    @Config(qualifiers = "en-rIN")
    public void a1PrivacyRefusalOutsideChinaGoesOn() {
        PrivacyActivity refused = answerPrivacy(null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(NetworkUtils2.PRIVACY_DECLINED, NetworkUtils2.getPrivacyState(XMRCApplication.getInstance()));
        assertEquals("com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2",
                Shadows.shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        android.widget.CheckBox remember = Screens.first(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), android.widget.CheckBox.class, box -> true);
        assertTrue(remember.getHeight() + " px", remember.getHeight() >= Screens.finger(remember.getResources())); // Do not ask again, a finger's height
    }

    /**
     * A1 (IN) with W1 and R12: a user who declined the privacy terms gets the tabs, but the app starts no TV discovery
     * and no Bluetooth scan; agreeing later on the guide tab's privacy screen starts both: the TV tab lists the TV on
     * the LAN, and a Bluetooth box the phone discovers is listed with the remotes.
     */
    @Test
    @Config(qualifiers = "en-rIN", shadows = RemotesJobsTest.ShadowBtBox.class)
    public void a1DeclinedThenAgreedStartsDiscoveryInIndia() throws Exception {
        String server = ServerConfig.getServer();
        String root = SensySDK.ROOT_URL;
        ServerConfig.setServer(SensyServer.shared().root());
        SensySDK.ROOT_URL = SensyServer.shared().root();
        TvBox tv = new TvBox().start();
        TvConnection connection = new TvConnection(tv);
        ActivityController<Activity> launcher = null;
        try {
            Context app = XMRCApplication.getInstance();
            BluetoothAdapter bluetooth = declinedStartWithBluetooth(app);
            Screens.onWifi();
            launcher = Screens.startLauncher(app);
            HoriWidgetMainActivityV2 main = (HoriWidgetMainActivityV2) launcher.get();
            ShadowLooper.idleMainLooper();
            assertFalse(AirkanManager.initialized);
            assertFalse(bluetooth.isDiscovering());
            agreeOnGuideTab(main);
            ShadowLooper.idleMainLooper();
            assertTrue(bluetooth.isDiscovering());
            View tab = main.findViewById(R.id.tab_mitv);
            TvConnection.waitFor(() -> tab.getVisibility() == View.VISIBLE && AirkanManager.getInstance().airkanClient != null
                    && !AirkanManager.getInstance().airkanClient.getScannedDevices().isEmpty());
            click(main, R.id.tab_mitv);
            click(main, R.id.milink_pad);
            ListView tvs = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dev_list);
            assertEquals(tv.name, tvs.getAdapter().getItem(tvs.getHeaderViewsCount()));

            android.bluetooth.BluetoothDevice box = bluetooth.getRemoteDevice("10:48:B1:00:00:01");
            Shadows.shadowOf(box).setName("Box");
            app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, box));
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            click(main, R.id.tab_controller);
            ListView remotes = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
            TvConnection.waitFor(() -> {
                Screens.layOut(remotes);
                return Screens.findText(remotes, "Box") != null;
            });
            assertTrue(Screens.findText(remotes, "Box") != null);
        } finally {
            if (launcher != null) {
                launcher.pause().stop().destroy(); // its privacy receiver hears no later test's agreement
            }
            connection.end();
            tv.stop();
            ServerConfig.setServer(server);
            SensySDK.ROOT_URL = root;
        }
    }

    /**
     * A1 (IN) with A3, W1 and R12: a user who declined the privacy terms opens My room from the lock screen: the rooms
     * start no TV discovery and no Bluetooth scan; agreeing later, on the guide tab's privacy screen, starts each once.
     */
    @Test
    @Config(qualifiers = "en-rIN", shadows = RemotesJobsTest.ShadowBtBox.class)
    public void a1DeclinedMyRoomFromLockScreenInIndia() throws Exception {
        declinedMyRoomFromLockScreenThenAgreed();
    }

    /** A1 (CN) with A3, W1 and R12: as in IN; the user agrees at the launcher's privacy gate. */
    @Test
    @Config(qualifiers = "zh-rCN", shadows = RemotesJobsTest.ShadowBtBox.class)
    public void a1DeclinedMyRoomFromLockScreenInChina() throws Exception {
        declinedMyRoomFromLockScreenThenAgreed();
    }

    /** A new start of the app on a phone with Bluetooth on, for a user who declined the privacy terms; returns the phone's Bluetooth. */
    private static BluetoothAdapter declinedStartWithBluetooth(Context app) {
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(bluetooth).setEnabled(true);
        ReflectionHelpers.setStaticField(BtrcDeviceManager.class, "instance", null); // a new start of the app
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_DECLINED);
        return bluetooth;
    }

    /** IN: the user agrees to the privacy terms on the guide tab's privacy screen. */
    private static void agreeOnGuideTab(HoriWidgetMainActivityV2 main) {
        click(main, R.id.tab_epg);
        main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_epg)).getView().findViewById(R.id.btn_privacy).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void declinedMyRoomFromLockScreenThenAgreed() throws Exception {
        String server = ServerConfig.getServer();
        String root = SensySDK.ROOT_URL;
        EpgServer epg = AppConfig.isIndia() ? null : EpgServer.start();
        ServerConfig.setServer(epg == null ? SensyServer.shared().root() : epg.url());
        SensySDK.ROOT_URL = SensyServer.shared().root();
        ActivityController<Activity> launcher = null;
        try {
            Context app = XMRCApplication.getInstance();
            ReflectionHelpers.setStaticField(AirkanManager.class, "INSTANCE", ReflectionHelpers.callConstructor(AirkanManager.class));
            ReflectionHelpers.setStaticField(InitManager.class, "secondaryInitialized", false);
            BluetoothAdapter bluetooth = declinedStartWithBluetooth(app);
            Intent call = new Intent(RemoteCallHandlerActivity.REMOTE_CALL_ACTION).setPackage(app.getPackageName())
                    .putExtra("call_from", "lock_screen").putExtra("controller_id", 1000000); // the lock screen's My room row
            Intent rooms = Shadows.shadowOf(Robolectric.buildActivity(RemoteCallHandlerActivity.class, call).setup().get()).getNextStartedActivity();
            assertEquals(RoomActivity.class.getName(), rooms.getComponent().getClassName());
            Robolectric.buildActivity(RoomActivity.class, rooms).setup();
            ShadowLooper.idleMainLooper();
            assertFalse(AirkanManager.initialized);
            assertFalse(bluetooth.isDiscovering());

            launcher = Screens.startLauncher(app);
            ShadowLooper.idleMainLooper();
            if (AppConfig.isIndia()) { // the guide tab's privacy screen
                agreeOnGuideTab((HoriWidgetMainActivityV2) launcher.get());
            } else { // the launcher's privacy gate, then the launcher again
                PrivacyActivity agreed = answerPrivacy(Shadows.shadowOf(launcher.get()).getNextStartedActivity(), AlertDialog.BUTTON_POSITIVE);
                Robolectric.buildActivity(HoriWidgetMainActivityV2.class, Shadows.shadowOf(agreed).getNextStartedActivity()).setup();
            }
            ShadowLooper.idleMainLooper();
            assertTrue(bluetooth.isDiscovering());
            assertEquals(1, Shadows.shadowOf((android.app.Application) app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)).size()); // one scan
            assertEquals(1, java.util.Collections.frequency(Shadows.shadowOf((android.app.Application) app).getBoundServiceConnections(), AirkanManager.getInstance().serviceConnection));
        } finally {
            if (launcher != null && !launcher.get().isFinishing()) { // IN: the launcher that shows
                launcher.pause().stop().destroy(); // its privacy receiver hears no later test's agreement
            }
            ServerConfig.setServer(server);
            SensySDK.ROOT_URL = root;
            if (epg != null) {
                epg.stop();
            }
        }
    }

    /**
     * A1: consent from the settings' Legal terms (LegalTermsActivity): Privacy policy and User agreement open their web
     * pages; I agree to the terms stores the agreement and tells the screens; tapped again, it asks, and Confirm withdraws
     * the agreement and tells the screens.
     */
    @Test
    @Config(qualifiers = "en-rIN")
    public void a1LegalTermsAgreeAndWithdraw() throws Exception {
        Context app = XMRCApplication.getInstance();
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_DECLINED);
        AtomicInteger changes = privacyChanges(app);
        ActivityController<HoriWidgetMainActivityV2> launcher = Screens.startLauncher(app); // IN: the tabs show, declined
        click(launcher.get(), R.id.tab_user);
        launcher.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_user)).getView().findViewWithTag(5).performClick(); // Me's Settings
        Activity settings = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class, Shadows.shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        View legal = Screens.findText(settings.getWindow().getDecorView(), settings.getString(R.string.legal_terms));
        while (!legal.hasOnClickListeners()) legal = (View) legal.getParent();
        legal.performClick();
        Activity terms = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.LegalTermsActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        for (int row : new int[] {R.string.pravicy_terms, R.string.user_terms}) { // a web page, which the phone's browser opens
            ((View) Screens.findText(terms.getWindow().getDecorView(), terms.getString(row)).getParent()).performClick();
            Uri page = Shadows.shadowOf(terms).getNextStartedActivity().getData();
            assertTrue(page.toString(), "http".equals(page.getScheme()) || "https".equals(page.getScheme()));
        }
        View agree = Screens.findText(terms.getWindow().getDecorView(), terms.getString(R.string.agree_legal_terms));
        ((View) agree.getParent()).performClick();
        assertEquals(NetworkUtils2.PRIVACY_AGREED, NetworkUtils2.getPrivacyState(app));
        ((View) agree.getParent()).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Confirm
        ShadowLooper.idleMainLooper();
        assertEquals(NetworkUtils2.PRIVACY_DECLINED, NetworkUtils2.getPrivacyState(app));
        assertEquals(2, changes.get());
        launcher.pause().stop().destroy(); // its privacy receiver hears no later test's agreement
    }

    /** A1: users who agreed under the old boolean setting count as agreed. */
    @Test
    public void a1OldAgreementCountsAsAgreed() {
        Context app = XMRCApplication.getInstance();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("preference_key_privacy", true).commit();
        assertEquals(NetworkUtils2.PRIVACY_AGREED, NetworkUtils2.getPrivacyState(app));
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_DECLINED);
        assertEquals(NetworkUtils2.PRIVACY_DECLINED, NetworkUtils2.getPrivacyState(app));
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("preference_key_privacy"));
    }

    /** The intent of the home-screen shortcut the app last asked the launcher to pin. */
    private static Intent pinnedShortcut() {
        java.util.List<android.content.pm.ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
        return pinned.get(pinned.size() - 1).getIntent();
    }

    /**
     * A2: the room shortcut, built and installed as the app does it, opens the rooms; controller_add delivered to the
     * running main activity opens the add-remote panel.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a2ShortcutAndControllerAddExtras() throws Exception {
        Context app = XMRCApplication.getInstance();
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
        DeviceModelManager.createShortcut(null);
        Intent shortcut = pinnedShortcut(); // Android 8 on: asked of the launcher
        HoriWidgetMainActivityV2 main = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, shortcut).setup().get();
        assertEquals(RoomActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ActivityController<HoriWidgetMainActivityV2> running = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup();
        ShadowLooper.idleMainLooper();
        running.pause().newIntent(new Intent(app, HoriWidgetMainActivityV2.class).putExtra("controller_add", true)).resume();
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Starts the main activity as Android does for the intent. */
    private static HoriWidgetMainActivityV2 launchWith(Intent intent) {
        HoriWidgetMainActivityV2 main = Robolectric.buildActivity(HoriWidgetMainActivityV2.class,
                intent.setClass(XMRCApplication.getInstance(), HoriWidgetMainActivityV2.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * A2: the launch extras that a notification, a web page or a link hands the main activity: page=epg opens the
     * programme (event) or the web entry (webEntry) it names; the addir link /brand?deviceid=N, another app's VIEW that
     * the manifest's filter hands the main activity (as it does mirc://home), opens the brand list of that device type
     * in place of the main activity; target=store opens the store tab; open_dev_id opens that saved remote's panel.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a2PageAddirTargetAndOpenDeviceExtras() throws Exception {
        EpgServer epg = EpgServer.start();
        String server = ServerConfig.getServer();
        try {
            ServerConfig.setServer(epg.url()); // the guide tab that page=epg selects loads its home
            NetworkUtils2.setPrivacyState(XMRCApplication.getInstance(), NetworkUtils2.PRIVACY_AGREED);
            HoriWidgetMainActivityV2 guide = launchWith(new Intent().putExtra("page", "epg")
                    .putExtra("event", "{\"program\":\"p_film\",\"name\":\"城南旧事\",\"channel\":\"CCTV-6\",\"number\":\"6\"}"));
            assertEquals(EpgFragment.class, tabFragment(guide, R.id.tab_epg)); // a cold start keeps the tab the extra chose
            Intent detail = Shadows.shadowOf(guide).getNextStartedActivity();
            assertEquals(EPGDetailActivityV53.class.getName(), detail.getComponent().getClassName());
            assertEquals("p_film", detail.getStringExtra("PROGRAM_ID"));
            Intent web = Shadows.shadowOf(launchWith(new Intent().putExtra("page", "epg")
                    .putExtra("webEntry", "{\"web_url\":\"http://127.0.0.1/entry.html\"}"))).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1/entry.html", web.getStringExtra("web_url"));

            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mirc://addir/brand?deviceid=1")); // another app's link, resolved by the manifest
            assertEquals(HoriWidgetMainActivityV2.class.getName(), XMRCApplication.getInstance().getPackageManager().resolveActivity(link, 0).activityInfo.name);
            assertEquals(HoriWidgetMainActivityV2.class.getName(), XMRCApplication.getInstance().getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mirc://home")), 0).activityInfo.name);
            HoriWidgetMainActivityV2 linked = launchWith(link);
            Intent brands = Shadows.shadowOf(linked).getNextStartedActivity();
            assertEquals(BrandListActivity.class.getName(), brands.getComponent().getClassName());
            assertEquals(1, ((RemoteInfo2) brands.getSerializableExtra("type_info")).deviceType);
            BrandListActivity tvBrands = Robolectric.buildActivity(BrandListActivity.class, brands).setup().get(); // the brand list of TVs
            assertTrue(Screens.findText(tvBrands.getWindow().getDecorView(), tvBrands.getString(R.string.select_brand,
                    com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory.getDeviceName(tvBrands, 1))) != null);
            assertTrue(linked.isFinishing());
            LineupSelectActivity boxes = Robolectric.buildActivity(LineupSelectActivity.class, Shadows.shadowOf(launchWith(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mirc://addir/brand?deviceid=2")))).getNextStartedActivity()).setup().get(); // a set-top box: the lineups of a place, as the add panel's
            assertEquals(View.VISIBLE, boxes.findViewById(R.id.city_group).getVisibility());

            assertEquals(MishopFragment.class, tabFragment(launchWith(new Intent().putExtra("target", "store")), R.id.tab_store));
            assertEquals(MishopFragment.class, tabFragment(launchWith(new Intent().putExtra("call_from", "open_store")), R.id.tab_store));

            RemoteDevice[] box = new RemoteDevice[1];
            IRManager2.sendRemoteCode(0, 10001, 10, "Box", "", (ok, found) -> DeviceModelManager.getInstance().addDevice(box[0] = found));
            Intent panel = Shadows.shadowOf(launchWith(new Intent().putExtra("open_dev_id", box[0].remoteId))).getNextStartedActivity();
            assertEquals(box[0].remoteId, panel.getIntExtra("id", -1));
        } finally {
            ServerConfig.setServer(server);
            epg.stop();
        }
    }

    /**
     * A2: what the screens the main activity opened for a result hand back: the scanner's code of a shared remote
     * (110) closes the add-remote panel, fetches that code set from the IR code server and saves the remote; a
     * remote added through the panel's brand list (100) closes the panel; the message centre's new-message counts
     * (7) show the user tab's dot.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a2ActivityResults() throws Exception {
        standin.remotes.IrCodeServer codes = standin.remotes.IrCodeServer.start();
        String server = ServerConfig.getServer();
        try {
            ServerConfig.setServer(codes.baseUrl());
            Context app = XMRCApplication.getInstance();
            NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
            Screens.onWifi();
            HoriWidgetMainActivityV2 main = launchWith(new Intent());
            click(main, R.id.btn_bottom);
            android.widget.PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            panel.getContentView().findViewById(R.id.btn_scan).performClick();
            Intent scanner = Shadows.shadowOf(main).getNextStartedActivity();
            String shared = "miremote://controller/share?v=1&si=" + java.net.URLEncoder.encode("[0,1,10,\"Sonora\",\"tv_10_a\"]", "utf-8");
            Shadows.shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("scan_result", shared));
            assertFalse(panel.isShowing());
            java.util.function.Supplier<RemoteDevice> saved = () -> DeviceModelManager.getInstance().getRemoteDevices().stream().filter(d -> d.device
                    instanceof com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord && "tv_10_a".equals(
                    ((com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord) d.device).getMatchId())).findFirst().orElse(null);
            for (int i = 0; i < 1000 && saved.get() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(codes.received().toString(), codes.received().stream().anyMatch(r -> r.contains("/controller/code/1") && r.contains("matchid=tv_10_a")));
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the saved remote's panel opens after a moment
            assertEquals(saved.get().remoteId, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));

            Screens.first(main.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.btn_left && v.isShown()).performClick(); // with a remote saved, the bar's Add (the empty list's is gone)
            ShadowLooper.idleMainLooper();
            panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView types = ((FlexibleListView) panel.getContentView().findViewById(R.id.ir_devices_listview)).getListView();
            for (int i = 0; i < 1000 && types.findViewById(R.id.device_left) == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                Screens.layOut(types);
            }
            types.findViewById(R.id.device_left).performClick(); // the first device type
            Intent brandList = Shadows.shadowOf(main).getNextStartedActivity();
            Shadows.shadowOf(main).receiveResult(brandList, Activity.RESULT_OK, new Intent());
            assertFalse(panel.isShowing());

            Screens.signIn("7", null);
            click(main, R.id.tab_user);
            main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_user)).getView().findViewWithTag(7).performClick();
            Intent messages = Shadows.shadowOf(main).getNextStartedActivity();
            Shadows.shadowOf(main).receiveResult(messages, Activity.RESULT_OK, new Intent().putExtra("USER_NEW_NOTIFICATION_COUNT", 2));
            assertEquals(View.VISIBLE, main.findViewById(R.id.dot_user).getVisibility());
        } finally {
            AccountHelper.logout();
            ServerConfig.setServer(server);
            codes.stop();
        }
    }

    /**
     * A1/A2, the Mi TV tab: hidden until the Wi-Fi discovery hands DeviceModelManager a TV (here the stand-in box, as
     * AirkanManager hands on what it found); then target=mitv opens it with the TV panel.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a2MiTvTabOnceATvIsFound() throws Exception {
        standin.wifi.TvBox tv = new standin.wifi.TvBox().start();
        try {
            Context app = XMRCApplication.getInstance();
            NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
            assertEquals(View.GONE, launchWith(new Intent()).findViewById(R.id.tab_mitv).getVisibility());
            com.evlerio.phone.remotecontroller.TvConnection.found(tv.name, tv.host, tv.mac);
            HoriWidgetMainActivityV2 main = launchWith(new Intent().putExtra("target", "mitv"));
            assertEquals(View.VISIBLE, main.findViewById(R.id.tab_mitv).getVisibility());
            assertEquals(com.xiaomi.mitv.phone.remotecontroller.milink.MilinkControlPanel.class, tabFragment(main, R.id.tab_mitv));
        } finally {
            DeviceModelManager.getInstance().setMilinkDevices(new java.util.ArrayList<>()); // the TV is gone again
            tv.stop();
        }
    }

    /**
     * A3: the lock screen lists the saved remotes through LockScreenProvider, renames one (saved), reads their count
     * (device_sum) and opens one through the remote-call action, and through the action its row names (the main
     * activity's); a device type opens the brand list of that type.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void a3LockScreenListAndRemoteCall() {
        Context app = XMRCApplication.getInstance();
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
        IRManager2.sendRemoteCode(0, 10001, 10, "Box", "", (ok, box) -> DeviceModelManager.getInstance().addDevice(box)); // a saved remote
        Robolectric.setupContentProvider(LockScreenProvider.class,
                "com.xiaomi.mitv.phone.remotecontroller.provider.LockScreenProvider");
        Cursor rows = app.getContentResolver().query(
                Uri.parse("content://com.xiaomi.mitv.phone.remotecontroller.provider.LockScreenProvider/device"),
                null, null, null, null);
        assertTrue(rows.moveToFirst());
        String name = rows.getString(rows.getColumnIndex("controller_name"));
        int id = rows.getInt(rows.getColumnIndex("controller_id"));
        assertEquals(DeviceModelManager.getInstance().findDeviceById(id).name, name);
        android.content.ContentValues renamed = new android.content.ContentValues();
        renamed.put("name", "Bedroom");
        Uri devices = Uri.parse("content://com.xiaomi.mitv.phone.remotecontroller.provider.LockScreenProvider/device");
        assertEquals(1, app.getContentResolver().update(devices, renamed, String.valueOf(id), null)); // the lock screen renames it
        Screens.forgetDevices(); // as saved
        DeviceModelManager.getInstance().loadDevices(app);
        assertEquals("Bedroom", DeviceModelManager.getInstance().findDeviceById(id).name);
        assertEquals(app.getString(R.string.lock_screen_device_sum, DeviceModelManager.getInstance().countVisibleDevices()),
                app.getContentResolver().call(devices, "device_sum", null, null).getString("ir_device_sum"));

        Intent call = new Intent(RemoteCallHandlerActivity.REMOTE_CALL_ACTION).setPackage(app.getPackageName())
                .putExtra("call_from", "lock_screen").putExtra("controller_id", id);
        ComponentName handler = app.getPackageManager().resolveActivity(call, 0).activityInfo.getComponentName();
        assertEquals(RemoteCallHandlerActivity.class.getName(), handler.getClassName());
        RemoteCallHandlerActivity opened = Robolectric.buildActivity(RemoteCallHandlerActivity.class, call).setup().get();
        assertTrue(opened.isFinishing());
        Intent panel = Shadows.shadowOf(opened).getNextStartedActivity();
        assertEquals(id, panel.getIntExtra("id", -1));
        Intent row = new Intent(rows.getString(rows.getColumnIndex("intent_action"))).setPackage(app.getPackageName()) // the action the row names
                .putExtra("call_from", "lock_screen").putExtra("controller_id", id);
        assertEquals(HoriWidgetMainActivityV2.class.getName(), app.getPackageManager().resolveActivity(row, 0).activityInfo.name);
        HoriWidgetMainActivityV2 fromRow = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, row).setup().get();
        assertEquals(id, Shadows.shadowOf(fromRow).getNextStartedActivity().getIntExtra("id", -1));

        call.removeExtra("controller_id");
        RemoteCallHandlerActivity type = Robolectric.buildActivity(RemoteCallHandlerActivity.class,
                call.putExtra("device_type", 1)).setup().get();
        Intent brands = Shadows.shadowOf(type).getNextStartedActivity();
        assertEquals(BrandListActivity.class.getName(), brands.getComponent().getClassName());
        Intent lineups = Shadows.shadowOf(Robolectric.buildActivity(RemoteCallHandlerActivity.class, call.putExtra("device_type", 2)).setup().get()).getNextStartedActivity();
        assertEquals(View.VISIBLE, Robolectric.buildActivity(LineupSelectActivity.class, lineups).setup().get().findViewById(R.id.city_group).getVisibility()); // a set-top box's place
    }

    /**
     * A1 (elsewhere) and A4: the launcher hands over to the global home, which lists the remotes saved before (a box
     * remote, saved as the main activity saves a matched one); the user entry opens the user screen; a found TV's
     * notification (call_from=dev_push), tapped, opens that TV's remote through the home. Signed out, the user screen's picture (Account, spoken Sign in) opens the sign-in. Its add screen's Mi TV box saves another box remote.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: text drawn in en-US is not shared with the zh-CN screens
    public void a4GlobalHomeListsRemotes() throws Exception {
        Context app = XMRCApplication.getInstance();
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
        IRManager2.sendRemoteCode(0, 10001, 10, "Box", "", (ok, box) -> DeviceModelManager.getInstance().addDevice(box));
        Activity launcher = Screens.startLauncher(app).get();
        assertTrue(launcher.isFinishing());
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = ((FlexibleListView) home.findViewById(R.id.ir_controller_listview)).getListView();
        assertTrue(list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Screens.layOut(list);
        assertEquals(0, list.getChildAt(0).getHeight()); // the pull-down header is folded away until a pull
        home.findViewById(R.id.btn_user).performClick();
        Intent me = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), me.getComponent().getClassName());
        UserActivity user = Robolectric.buildActivity(UserActivity.class, me).setup().get(); // off Wi-Fi, privacy agreed: My bookings opens them
        ((View) Screens.findText(user.getWindow().getDecorView(), user.getString(R.string.my_appointment)).getParent().getParent()).performClick();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGMyBookingsActivity.class.getName(), Shadows.shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        android.widget.ImageView signIn = user.findViewById(R.id.user_portrait); // signed out: its picture says Account (spoken Sign in), readable, a finger's size, and opens the sign-in
        assertTrue(Screens.readsOnItsPicture(signIn) >= 4.5 && Math.min(signIn.getWidth(), signIn.getHeight()) >= Screens.finger(user.getResources()));
        assertEquals(user.getString(R.string.login), signIn.getContentDescription());
        signIn.performClick();
        assertEquals(com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity.class.getName(), Shadows.shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        TvConnection.found("TV", "127.0.0.1", "10:48:B1:00:00:02"); // a TV found: its notification opens its remote through the home
        com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper.notifyDevicePush(app, DeviceModelManager.getInstance().findMilinkDevice("10:48:B1:00:00:02"));
        android.app.Notification found = Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        Activity tapped = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, Shadows.shadowOf(found.contentIntent).getSavedIntent()).create().get(); // finished in onCreate: Android starts it no further
        Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(tapped).getNextStartedActivity()).setup();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        standin.remotes.IrCodeServer codes = standin.remotes.IrCodeServer.start(); // the add screen asks it for the device types
        try {
            ServerConfig.setServer(codes.baseUrl());
            Screens.onWifi();
            home.findViewById(R.id.add_button).performClick(); // the add screen lists the device types, three a row
            AddDeviceActivityV52 add = Robolectric.buildActivity(AddDeviceActivityV52.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
            ListView types = ((FlexibleListView) add.findViewById(R.id.ir_devices_listview)).getListView();
            java.util.function.Function<Integer, String> name = cell -> { // the type's name in the first row's cell
                Screens.layOut(types);
                return ((android.widget.TextView) types.findViewById(cell).findViewById(R.id.item_name)).getText().toString();
            };
            for (int i = 0; i < 1000 && name.apply(R.id.device_mid).isEmpty(); i++) { // the server's types come in
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(name.apply(R.id.device_left).isEmpty());
            assertFalse(name.apply(R.id.device_mid).isEmpty());
            View first = types.findViewById(R.id.device_left); // the Mi TV box: its edit screen (no Help in the US) saves another box remote
            java.util.function.LongSupplier boxes = () -> DeviceModelManager.getInstance().getRemoteDevices().stream().filter(d -> app.getString(R.string.ir_device_mitvbox).equals(d.name)).count();
            long before = boxes.getAsLong();
            first.performClick();
            Activity box = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity.class, Shadows.shadowOf(add).getNextStartedActivity()).setup().get();
            TvConnection.waitFor(() -> box.findViewById(R.id.btn_bottom).isShown() && box.findViewById(R.id.btn_bottom).isEnabled()); // its Done, once the box is fetched
            box.findViewById(R.id.btn_bottom).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(before + 1, boxes.getAsLong());
        } finally {
            ServerConfig.setServer(null);
            codes.stop();
        }
    }

    /**
     * A3/A4 outside CN/IN: the global home with no remotes shows Add remote and no +; the main activity hands its launch extras to the global home, which opens what they name: the
     * lock screen's My room row (controller_id 1000000, LockScreenProvider's) opens My room; a found TV's home-screen
     * shortcut (made from its Wi-Fi remote: call_from=shortcut, mac) opens that TV's remote; a start after the app stopped
     * with a remote's page open (the main activity's open_dev_id) opens that page again.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void a4GlobalHomeOpensLockScreenRoomShortcutAndLastRemote() throws Exception {
        Context app = XMRCApplication.getInstance();
        NetworkUtils2.setPrivacyState(app, NetworkUtils2.PRIVACY_AGREED);
        HomeActivity empty = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(Screens.startLauncher(app).get()).getNextStartedActivity()).setup().get();
        assertTrue(empty.findViewById(R.id.btn_bottom).isShown() && !empty.findViewById(R.id.add_button).isShown()); // no remotes: Add remote, no +
        TvConnection.found("TV", "127.0.0.1", "10:48:B1:00:00:02");
        DeviceModelManager.createShortcut(DeviceModelManager.getInstance().findMilinkDevice("10:48:B1:00:00:02")); // the Wi-Fi remote's Create shortcut
        Intent room = new Intent("com.xiaomi.mitv.phone.remotecontroller.main").setPackage(app.getPackageName()) // the action its rows name
                .putExtra("call_from", "lock_screen").putExtra("controller_id", 1000000);
        Object[][] opens = {{room, RoomActivity.class}, {pinnedShortcut(),
            com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity.class}};
        for (Object[] open : opens) {
            Activity main = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, (Intent) open[0]).create().get(); // finished in onCreate
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(((Class<?>) open[1]).getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        RemoteDevice[] box = new RemoteDevice[1];
        IRManager2.sendRemoteCode(0, 10001, 10, "Box", "", (ok, found) -> DeviceModelManager.getInstance().addDevice(box[0] = found));
        DeviceModelManager.launchDevice(app, box[0], false);
        Intent panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(panel.getComponent().getClassName()).asSubclass(Activity.class), panel).create(); // open as the app stops
        Activity again = Screens.startLauncher(app).get(); // the next start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(again).getNextStartedActivity()).setup().get();
        Intent reopened = Shadows.shadowOf(home).getNextStartedActivity(); // that remote's page again
        assertEquals(panel.getComponent(), reopened.getComponent());
        assertEquals(box[0].remoteId, reopened.getIntExtra("id", -1));
    }

    /**
     * A1 (IN) on a 360 dp phone, for a user who declined the privacy terms: the guide tab's Agree is a finger high and its
     * word reads on its colour (4.5 or more), as do the tabs' words and the controller tab's add button.
     */
    @Test
    @Config(qualifiers = "en-rIN-w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the words' real heights
    public void a1DeclinedGuideTabAgreeFitsAndReads() throws Exception {
        NetworkUtils2.setPrivacyState(XMRCApplication.getInstance(), NetworkUtils2.PRIVACY_DECLINED);
        HoriWidgetMainActivityV2 main = (HoriWidgetMainActivityV2) Screens.startLauncher(XMRCApplication.getInstance()).get();
        java.util.function.ToDoubleFunction<Integer> contrast = id -> { // the word's colour on the colour behind it
            android.widget.TextView word = main.findViewById(id);
            View behind = word;
            while (behind.getBackground() == null) {
                behind = (View) behind.getParent();
            }
            return android.support.v4.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), Screens.drawnColour(behind.getBackground()));
        };
        click(main, R.id.tab_epg);
        Screens.layOut(main.getWindow().getDecorView());
        assertTrue(main.findViewById(R.id.btn_privacy).getHeight() >= Screens.finger(main.getResources()));
        for (int id : new int[] {R.id.btn_privacy, R.id.icon_tab_epg, R.id.icon_tab_controller}) { // Agree; a picked tab and another
            assertTrue(contrast.applyAsDouble(id) >= 4.5);
        }
        click(main, R.id.tab_controller);
        assertTrue(contrast.applyAsDouble(R.id.btn_bottom) >= 4.5); // no remotes yet: Add remote, in the bar's colour
    }

    /** Counts the notify_privacy_changed broadcasts the screens are told of from now on. */
    private static AtomicInteger privacyChanges(Context app) {
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("notify_privacy_changed"));
        return changes;
    }
}
