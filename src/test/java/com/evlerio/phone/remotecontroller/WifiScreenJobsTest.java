package com.evlerio.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evlerio.phone.remotecontroller.TvConnection.waitFor;

import android.content.Intent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.remote.RemoteAccessHolder;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.GamePadMilinkActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.RCProjectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.wifi.TvBox;

/**
 * W1 from the launcher, W2-W4 (W2 also from the landscape remote), W6, W10, W13 and W12 (the cloud path, as the remote's keys take it) from the Wi-Fi remote screen the app
 * opens for a TV row, W7's local file from My videos, W5 from the game pad opened for the connected TV (MiWifiRCActivity with the TV's MAC, as
 * DeviceModelManager builds it), against the stand-in TV box, the app's services bound by TvConnection.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = co.ralderia.sensy.infrared.ShadowIrEmitter.class) // the phone's IR emitter (W10)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the app's singletons that other screens' tests filled are not shared
public class WifiScreenJobsTest {
    private TvBox tv;
    private TvConnection connection;
    private standin.wifi.CloudServer cloud;
    private final javax.net.ssl.SSLSocketFactory phoneSockets = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String server = ServerConfig.getServer();

    @Before
    public void setUp() throws Exception {
        tv = new TvBox().start();
        connection = new TvConnection(tv);
    }

    @After
    public void tearDown() throws Exception {
        connection.end();
        tv.stop();
        if (cloud != null) {
            cloud.stop();
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(phoneSockets);
            ServerConfig.setServer(server);
            ReflectionHelpers.setStaticField(RemoteAccessHolder.class, "instance", null);
        }
        // the app's IR sender keeps this test's emitter: the next test of the sandbox makes its own
        ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.AppConfig.class, "irManager", null);
    }

    /** The remote's Settings (its bar's button) with the row of the given words tapped: the settings screen. */
    private android.app.Activity tapSettingsRow(MiWifiRCActivity remote, String words) {
        tap(remote.findViewById(R.id.btn_action));
        android.app.Activity settings = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class,
                Shadows.shadowOf(remote).getNextStartedActivity()).setup().get();
        View row = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(settings.getWindow().getDecorView(), words);
        while (!row.hasOnClickListeners()) { // the row of the text
            row = (View) row.getParent();
        }
        tap(row);
        return settings;
    }

    /** The test's TV is one of the given platform, found by the phone in its place. */
    private void tvOfPlatform(int platform) throws Exception {
        connection.end();
        tv.stop();
        tv = new TvBox();
        tv.platform = platform;
        connection = new TvConnection(tv.start());
    }

    /** A user's tap on the shown view (RemotesJobsTest.tap), then a second for a list row's click. */
    private static void tap(View view) {
        assertTrue("shown: " + view, view.isShown());
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(view);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a list row's click follows its pressed state
    }

    /** Opens the Wi-Fi remote of the TV from the launcher's list and waits until it is connected. */
    private MiWifiRCActivity openRemote() throws Exception {
        return TvConnection.openFromLauncher(tv);
    }

    /**
     * W1: the launcher's start binds the TV discovery (InitManager.initServices, once the first screen shows): the TV
     * on the LAN is found, and the TV tab shows; the TV's row in the list shows its status readably, and so do the list's
     * section headers. With a second TV found on the next start, the Mi box IR remote's bar opens the TV chooser, whose
     * row (a finger high) the user taps: the TV tapped opens; the offline TV's word, in the chooser and in the list, reads in a grey apart from Online's green.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void w1LauncherFindsTheTv() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.setPrivacyState(app,
                com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.PRIVACY_AGREED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        android.app.Activity main = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2.class, launch).setup().get();
        java.util.function.Predicate<TvBox> found = box -> com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance()
                .getMilinkDevicesCopy().stream().anyMatch(device -> box.host.equals(
                        ((com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo) device.device).deviceIp));
        waitFor(() -> found.test(tv));
        assertTrue(found.test(tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_mitv).getVisibility());
        View[] row = new View[1]; // the TV's row in the list (an earlier test's TV of that name may list above it, offline): its shown Online reads on the row's background
        waitFor(() -> {
            com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(main.getWindow().getDecorView());
            return (row[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.first(main.getWindow().getDecorView(), View.class, view -> view.getId() == R.id.content_group
                    && tv.name.contentEquals(((android.widget.TextView) view.findViewById(R.id.title)).getText())
                    && com.xiaomi.mitv.phone.remotecontroller.Screens.findText(view, main.getString(R.string.milink_device_online)) != null)) != null;
        });
        assertTrue("the TV's row shows Online", row[0] != null);
        int under = com.xiaomi.mitv.phone.remotecontroller.Screens.drawnColour(row[0].getBackground());
        int status = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(row[0], main.getString(R.string.milink_device_online)).getCurrentTextColor();
        double contrast = android.support.v4.graphics.ColorUtils.calculateContrast(status, under);
        assertTrue("Online on its row: " + contrast, contrast >= 4.5);
        com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2.sendRemoteCode(0, 10001, 10, "Box", "", // a Mi box IR remote, saved as the add path saves it: the IR header shows
                (ok, box) -> com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().addDevice(box));
        for (int word : new int[] {R.string.ir_device_wifi, R.string.ir_device_ir, R.string.my_room}) { // the list's section headers read on their grey
            android.widget.TextView[] header = new android.widget.TextView[1];
            waitFor(() -> {
                com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(main.getWindow().getDecorView());
                return (header[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(main.getWindow().getDecorView(), main.getString(word))) != null;
            });
            double reads = android.support.v4.graphics.ColorUtils.calculateContrast(header[0].getCurrentTextColor(),
                    com.xiaomi.mitv.phone.remotecontroller.Screens.drawnColour(((View) header[0].getParent()).getBackground()));
            assertTrue(main.getString(word) + " on its header: " + reads, reads >= 4.5);
        }
        TvBox second = new TvBox().start(); // a second TV on the LAN, found by the next start of the app: the box remote's bar offers the choice
        try {
            connection.end();
            connection = new TvConnection(second);
            android.app.Activity again = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2.class, launch).setup().get();
            View[] box = new View[1];
            waitFor(() -> {
                com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(again.getWindow().getDecorView());
                return found.test(second) // the list's other rows (the first TV, an earlier test's) were there before this start
                        && (box[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(again.getWindow().getDecorView(), main.getString(R.string.ir_device_mitvbox))) != null
                        && com.xiaomi.mitv.phone.remotecontroller.Screens.findText(again.getWindow().getDecorView(), main.getString(R.string.milink_device_offline)) != null;
            }, 60);
            android.widget.TextView gone = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(again.getWindow().getDecorView(), main.getString(R.string.milink_device_offline)); // the list's Offline: the chooser's grey, apart from Online's green
            double listed = com.xiaomi.mitv.phone.remotecontroller.Screens.reads(gone);
            assertTrue("Offline in the list: " + listed, listed >= 4.5 && com.xiaomi.mitv.phone.remotecontroller.Screens.colourDistance(gone.getCurrentTextColor(),
                    com.xiaomi.mitv.phone.remotecontroller.Screens.findText(again.getWindow().getDecorView(), main.getString(R.string.milink_device_online)).getCurrentTextColor()) > 100);
            while (box[0].getId() != R.id.content_group) {
                box[0] = (View) box[0].getParent();
            }
            tap(box[0]);
            Intent open = Shadows.shadowOf(again).getNextStartedActivity();
            assertEquals(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.MiLinkRCIRActivityV3.class.getName(), open.getComponent().getClassName());
            android.app.Activity panel = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.MiLinkRCIRActivityV3.class, open).setup().get();
            tap(panel.findViewById(R.id.btn_action3));
            View[] chooser = new View[2]; // the chooser lists the TVs the app knows as it opens: a user who finds no Online TV yet opens it again
            int[] looks = {0};
            waitFor(() -> {
                if (looks[0]++ % 40 == 39) {
                    Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
                    tap(panel.findViewById(R.id.btn_action3));
                }
                chooser[1] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(chooser[1]);
                return (chooser[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.first(chooser[1], View.class, view -> view.getId() == R.id.content_group
                        && com.xiaomi.mitv.phone.remotecontroller.Screens.findText(view, main.getString(R.string.milink_device_online)) != null)) != null;
            });
            View list = chooser[1], online = chooser[0];
            assertTrue("the chooser's row is a finger high: " + online.getHeight(), online.getHeight() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(main.getResources()));
            android.widget.TextView offline = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(list, main.getString(R.string.milink_device_offline)); // the first TV's Offline: a grey that reads, told apart from Online's green
            double reads = com.xiaomi.mitv.phone.remotecontroller.Screens.reads(offline);
            assertTrue("Offline on its row: " + reads, reads >= 4.5 && com.xiaomi.mitv.phone.remotecontroller.Screens.colourDistance(offline.getCurrentTextColor(),
                    com.xiaomi.mitv.phone.remotecontroller.Screens.findText(online, main.getString(R.string.milink_device_online)).getCurrentTextColor()) > 100);
            tap(online);
            assertEquals(second.mac, Shadows.shadowOf(panel).getNextStartedActivity().getStringExtra("mac"));
        } finally {
            second.stop();
        }
    }

    /** W1 outside CN and IN: the global home the launcher hands over to starts the TV discovery (privacy agreed); its list's TV row opens the remote. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "en-rUS")
    public void w1GlobalHomeListsTheTv() throws Exception {
        assertEquals(tv.mac, TvConnection.openFromLauncher(tv).getIntent().getStringExtra("mac"));
    }

    /**
     * W2 on a phone: the remote screen connects to the TV it was opened for; its Screenshot, Apps and volume keys' labels
     * read whole (no word broken, within their width), the bottom row's on one line, its Back key 48 dp high, its bar's title reads
     * on the bar; it opens on its touch pad, and a tap
     * on the bar's d-pad mode button and on the popup's d-pad choice shows the d-pad, whose key sends the key, and Home the home key; every shown
     * key is then a finger's size and whole in the window.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void w2WifiRemoteSendsKeys() throws Exception {
        MiWifiRCActivity activity = openRemote();
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(activity.getWindow().getDecorView());
        StringBuilder cut = new StringBuilder();
        for (int key : new int[] {R.id.rc_mibox_v3_screenshot_textbuttonwidget, R.id.rc_mibox_v3_application_textbuttonwidget,
                R.id.rc_mibox_v3_volume_dec_textbuttonwidget, R.id.rc_mibox_v3_volume_inc_textbuttonwidget}) {
            android.widget.TextView label = com.xiaomi.mitv.phone.remotecontroller.Screens.first(activity.findViewById(key),
                    android.widget.TextView.class, view -> true);
            android.text.Layout lines = label.getLayout();
            for (int line = 0; line < lines.getLineCount(); line++) {
                int end = lines.getLineEnd(line);
                if (lines.getLineMax(line) > label.getWidth() || end < label.length() && !Character.isWhitespace(label.getText().charAt(end - 1))) {
                    cut.append(label.getText()).append(" broken at ").append(end).append("; ");
                }
            }
            if (key != R.id.rc_mibox_v3_screenshot_textbuttonwidget && lines.getLineCount() > 1) { // the bottom row
                cut.append(label.getText()).append(": a second line on the bottom edge; ");
            }
        }
        assertEquals("", cut.toString());
        View back = activity.findViewById(R.id.rc_gesture_back_button); // the bottom row's Back key, a finger's height
        assertTrue(back + " too low", back.getHeight() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(activity.getResources()));
        android.widget.TextView title = activity.findViewById(R.id.btn_back); // the bar's title, the TV's name, reads on the bar
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(title.getRootView().getWidth(), title.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        title.getRootView().draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        title.getLocationInWindow(at);
        int behind = drawn.getPixel(at[0] + 1, at[1] + title.getHeight() - 1);
        assertTrue(title.getText() + " on its bar " + Integer.toHexString(behind), android.support.v4.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), behind) >= 4.5);
        tap(activity.findViewById(R.id.btn_action2)); // the bar's d-pad mode button: the remote opens on its touch pad
        android.widget.PopupWindow modes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(modes.getContentView().getRootView());
        tap(com.xiaomi.mitv.phone.remotecontroller.Screens.findText(modes.getContentView(), activity.getString(R.string.tv_dpad_mode_keyboard)));
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(activity.getWindow().getDecorView());
        tap(activity.findViewById(R.id.btn_dpad_up));
        waitFor(() -> !tv.keyCodes(android.view.KeyEvent.ACTION_UP).isEmpty());
        assertEquals(List.of(android.view.KeyEvent.KEYCODE_DPAD_UP), tv.keyCodes(android.view.KeyEvent.ACTION_UP));
        tap(((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_home_textbuttonwidget)).getIconView()); // Home sends the TV's home key
        waitFor(() -> tv.keyCodes(android.view.KeyEvent.ACTION_UP).size() > 1);
        assertEquals(List.of(android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_HOME), tv.keyCodes(android.view.KeyEvent.ACTION_UP));
        float finger = com.xiaomi.mitv.phone.remotecontroller.Screens.finger(activity.getResources()); // every shown key: a finger's size, whole in the window
        android.util.DisplayMetrics window = activity.getResources().getDisplayMetrics();
        StringBuilder small = new StringBuilder();
        com.xiaomi.mitv.phone.remotecontroller.Screens.first(activity.getWindow().getDecorView(), View.class, key -> {
            int[] place = new int[2];
            key.getLocationInWindow(place);
            if (key.isShown() && (key.isClickable() || key instanceof com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRLongPressImageViewWidget) && (key.getWidth() < finger
                    || key.getHeight() < finger || place[0] < 0 || place[1] < 0 || place[0] + key.getWidth() > window.widthPixels || place[1] + key.getHeight() > window.heightPixels)) {
                small.append(key).append(' ').append(key.getWidth()).append('x').append(key.getHeight()).append(" at ").append(place[0]).append(',').append(place[1]).append("; ");
            }
            return false;
        });
        assertEquals("", small.toString());
    }

    /**
     * W2 with the phone turned: the remote's settings (the bar's Settings) switch on the row that reads as what it does,
     * the landscape remote; turned, MiWifiRCActivity hands over to RCProjectActivity, which
     * shows its cross pad; a press on its top sends DPAD_UP, held until it is released; its controls lie apart, each
     * at least 48 dp, and its game/TV switch shows its labels whole.
     */
    @Test
    public void w2LandscapeRemoteCrossPadSendsUp() throws Exception {
        org.robolectric.android.controller.ActivityController<MiWifiRCActivity> remote = TvConnection.openRemote(tv);
        tapSettingsRow(remote.get(), "Landscape remote when turned");
        RuntimeEnvironment.setQualifiers("+land"); // the phone turned
        remote.configurationChange();
        Intent open = Shadows.shadowOf(remote.get()).getNextStartedActivity();
        assertEquals(RCProjectActivity.class.getName(), open.getComponent().getClassName());
        RCProjectActivity pad = Robolectric.buildActivity(RCProjectActivity.class, open).setup().get();
        waitFor(() -> ReflectionHelpers.getField(pad, "rcController") != null);
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(pad.getWindow().getDecorView());
        View cross = pad.findViewById(R.id.gamepad_cross_imageview);
        cross.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, cross.getWidth() / 2f, 2, 0));
        waitFor(() -> !tv.keyCodes(android.view.KeyEvent.ACTION_DOWN).isEmpty());
        cross.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, cross.getWidth() / 2f, 2, 0));
        waitFor(() -> !tv.keyCodes(android.view.KeyEvent.ACTION_UP).isEmpty());
        assertEquals(android.view.KeyEvent.KEYCODE_DPAD_UP, (int) tv.keyCodes(android.view.KeyEvent.ACTION_DOWN).get(0));
        assertEquals(List.of(android.view.KeyEvent.KEYCODE_DPAD_UP), tv.keyCodes(android.view.KeyEvent.ACTION_UP));
        View screen = pad.getWindow().getDecorView(); // on a 470 x 320 dp landscape screen the controls lie apart
        screen.measure(View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 470, 320);
        int[] ids = {R.id.gamepad_cross_imageview, R.id.gamepad_select_imageview, R.id.gamepad_switch_bar_background_imageview,
                R.id.gamepad_start_imageview, R.id.gamepad_a_button_imageview, R.id.gamepad_b_button_imageview};
        for (int i = 0; i < ids.length; i++) {
            for (int j = i + 1; j < ids.length; j++) {
                android.graphics.Rect a = new android.graphics.Rect(), b = new android.graphics.Rect();
                pad.findViewById(ids[i]).getGlobalVisibleRect(a);
                pad.findViewById(ids[j]).getGlobalVisibleRect(b);
                assertTrue(a + " " + b, a.right <= 470 && b.right <= 470 && !android.graphics.Rect.intersects(a, b));
            }
            View control = pad.findViewById(ids[i]); // a finger's size (px are dp here)
            assertTrue(control + " " + control.getWidth() + "x" + control.getHeight(), control.getWidth() >= 48 && control.getHeight() >= 48);
        }
        android.view.ViewGroup labels = pad.findViewById(R.id.gamepad_switch_game_box_text_group); // Game and TV, whole in the switch
        for (int i = 0; i < labels.getChildCount(); i++) {
            android.graphics.Rect shown = new android.graphics.Rect();
            labels.getChildAt(i).getGlobalVisibleRect(shown);
            assertEquals(labels.getChildAt(i) + " cut", labels.getChildAt(i).getHeight(), shown.height());
        }
    }

    /** W2 from the launcher's TV tab: its list of the TVs found (the pad popup) shows the TV below its header row; a tap opens its remote. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void w2TvTabListOpensTheRemote() throws Exception {
        android.app.Activity main = TvConnection.startLauncher();
        View tab = main.findViewById(R.id.tab_mitv);
        waitFor(() -> tab.getVisibility() == View.VISIBLE && !com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.getInstance()
                .airkanClient.getScannedDevices().isEmpty());
        tab.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        main.findViewById(R.id.milink_pad).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the popup lies over the tab bar at the bottom: it is opaque, so the tab names don't show through its rows
        assertEquals(android.graphics.PixelFormat.OPAQUE, popup.getBackground().getOpacity());
        android.widget.ListView list = popup.findViewById(R.id.dev_list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(tv.mac, open.getStringExtra("mac"));
        MiWifiRCActivity remote = Robolectric.buildActivity(MiWifiRCActivity.class, open).setup().get();
        waitFor(() -> remote.isConnected() && tv.connections() > 0);
        assertTrue(remote.isConnected());
    }

    /**
     * W2, the TV power key of a box whose TV takes the phone's IR (platform 2xx): with no power code yet, its list's
     * Add TV (power key only) matches a brand's power key; the key that worked comes back through the brand list to the
     * remote, whose TV power sends it from then on.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN-w360dp-h640dp-xxhdpi")
    public void w2TvPowerMatchesItsKey() throws Exception {
        tvOfPlatform(201);
        standin.remotes.IrCodeServer codes = standin.remotes.IrCodeServer.start();
        ServerConfig.setServer(codes.baseUrl());
        try {
            MiWifiRCActivity remote = openRemote();
            View power = ((TextButtonWidget) remote.findViewById(R.id.rc_mibox_v3_tvpower_textbuttonwidget)).getIconView();
            com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(remote.getWindow().getDecorView());
            tap(power);
            tap(com.xiaomi.mitv.phone.remotecontroller.Screens.findText(remote.getWindow().getDecorView(), remote.getString(R.string.add_new_tv_power_only)));
            Intent toBrands = Shadows.shadowOf(remote).getNextStartedActivity();
            android.app.Activity brands = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity.class, toBrands).setup().get();
            android.widget.TextView[] brand = new android.widget.TextView[1];
            waitFor(() -> {
                com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(brands.getWindow().getDecorView());
                return (brand[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(brands.getWindow().getDecorView(), "索诺拉")) != null;
            });
            tap(brand[0]);
            Intent toMatch = Shadows.shadowOf(brands).getNextStartedActivity();
            android.app.Activity match = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52.class, toMatch).setup().get();
            waitFor(() -> ReflectionHelpers.getField(match, "navigator") != null);
            com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(match.getWindow().getDecorView());
            co.ralderia.sensy.infrared.ShadowIrEmitter.reset();
            tap(match.findViewById(R.id.match_ripple_pad)); // the candidate power key: the TV turns off
            int[] worked = co.ralderia.sensy.infrared.ShadowIrEmitter.awaitTransmit(1);
            tap(match.findViewById(R.id.match_yes));
            assertTrue("the match screen hands the key back", match.isFinishing());
            Shadows.shadowOf(brands).receiveResult(toMatch, Shadows.shadowOf(match).getResultCode(), Shadows.shadowOf(match).getResultIntent());
            Shadows.shadowOf(remote).receiveResult(toBrands, Shadows.shadowOf(brands).getResultCode(), Shadows.shadowOf(brands).getResultIntent());
            co.ralderia.sensy.infrared.ShadowIrEmitter.reset();
            tap(power);
            assertTrue("the TV power sends the key that worked", worked != null && java.util.Arrays.equals(worked, co.ralderia.sensy.infrared.ShadowIrEmitter.awaitTransmit(1)));
            int[] at = new int[2]; // held, TV power opens its list again, to take another TV's key
            power.getLocationInWindow(at);
            View window = remote.getWindow().getDecorView();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0] + power.getWidth() / 2f, at[1] + power.getHeight() / 2f, 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_UP, at[0] + power.getWidth() / 2f, at[1] + power.getHeight() / 2f, 0));
            assertTrue("held, TV power opens its list", remote.findViewById(R.id.tv_list).isShown());
            assertEquals(1, co.ralderia.sensy.infrared.ShadowIrEmitter.patterns.size());
        } finally {
            codes.stop();
            ServerConfig.setServer(server);
        }
    }

    /**
     * W2, TV power of a box whose TV takes the phone's IR: the TV picked in its list (the saved Mi TV remote) keeps
     * TV power's key once the user has been to the remote's Settings and back.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN-w360dp-h640dp-xxhdpi")
    public void w2TvPowerKeepsThePickedTv() throws Exception {
        tvOfPlatform(201);
        org.robolectric.android.controller.ActivityController<MiWifiRCActivity> remote = TvConnection.openRemote(tv);
        View power = ((TextButtonWidget) remote.get().findViewById(R.id.rc_mibox_v3_tvpower_textbuttonwidget)).getIconView();
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(remote.get().getWindow().getDecorView());
        tap(power);
        android.widget.ListView list = remote.get().findViewById(R.id.tv_list);
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(remote.get().getWindow().getDecorView());
        tap(com.xiaomi.mitv.phone.remotecontroller.Screens.findText(list, remote.get().getString(R.string.ir_device_mitv)));
        tap(remote.get().findViewById(R.id.btn_action)); // to Settings and back
        remote.pause().stop();
        remote.restart().resume();
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(remote.get().getWindow().getDecorView());
        co.ralderia.sensy.infrared.ShadowIrEmitter.reset();
        tap(power);
        assertTrue("TV power opened its list again", !list.isShown());
        org.junit.Assert.assertArrayEquals("TV power sends the Mi TV's power", ((com.xiaomi.mitv.phone.remotecontroller.ir.code.CompressedIntCode)
                new com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes().powerSecondary.code).pulses, co.ralderia.sensy.infrared.ShadowIrEmitter.awaitTransmit(1));
    }

    /**
     * W2 with the TV gone from the network: the remote's keys go out as the box's IR codes from the phone's emitter; a tap
     * on the touch pad (where the remote opens) sends OK, as the d-pad's OK does.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void w2TouchPadTapSendsOkOverIrWithoutTheTv() throws Exception {
        MiWifiRCActivity activity = openRemote();
        tv.stop();
        waitFor(() -> !activity.isConnected());
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(activity.getWindow().getDecorView());
        co.ralderia.sensy.infrared.ShadowIrEmitter.reset();
        tap(activity.findViewById(R.id.rc_gesture_gesturepad));
        int[] tapped = co.ralderia.sensy.infrared.ShadowIrEmitter.awaitTransmit(1);
        tap(activity.findViewById(R.id.btn_action2)); // the d-pad
        android.widget.PopupWindow modes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(modes.getContentView().getRootView());
        tap(com.xiaomi.mitv.phone.remotecontroller.Screens.findText(modes.getContentView(), activity.getString(R.string.tv_dpad_mode_keyboard)));
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(activity.getWindow().getDecorView());
        tap(activity.findViewById(R.id.btn_ok));
        assertTrue("the pad's tap goes out as OK", tapped != null && java.util.Arrays.equals(tapped, co.ralderia.sensy.infrared.ShadowIrEmitter.awaitTransmit(2)));
    }

    /**
     * W3 on a phone: the TV asks for text; the remote's input popup opens (opaque) with the TV's text, its voice bar's label reads
     * whole on one line, its keyboard switch (its word readable, its spoken name Virtual keyboard) and 完成 show, each a finger high (the dividers over them thin lines), and a tap on 完成 sends
     * what is typed there.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void w3TypeTextIntoTheTv() throws Exception {
        MiWifiRCActivity activity = openRemote();
        waitFor(() -> ReflectionHelpers.getField(activity, "milinkConnection") != null);
        tv.requestInput("he");
        com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup popup =
                ReflectionHelpers.getField(activity, "milinkConnection");
        waitFor(popup::isShowing);
        android.widget.EditText field = com.xiaomi.mitv.phone.remotecontroller.Screens.first(popup.getContentView(), android.widget.EditText.class, view -> true);
        assertEquals("he", field.getText().toString());
        android.graphics.drawable.Drawable panel = popup.getContentView().getBackground(); // it lies over the remote's pad and keys
        assertTrue("the popup is see-through", panel != null && panel.getOpacity() == android.graphics.PixelFormat.OPAQUE);
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(popup.getContentView());
        android.widget.TextView voice = com.xiaomi.mitv.phone.remotecontroller.Screens.first(popup.getContentView(),
                android.widget.TextView.class, view -> "按住输入语音".contentEquals(view.getText()));
        assertTrue(voice.getLineCount() + " lines in " + voice.getWidth() + " px",
                voice.getLineCount() == 1 && voice.getLayout().getLineMax(0) <= voice.getWidth());
        android.widget.TextView done = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(popup.getContentView(), "完成");
        android.view.ViewGroup bar = (android.view.ViewGroup) done.getParent(); // its toolbar: the switch, 完成 and dividers over them
        android.widget.ImageView change = com.xiaomi.mitv.phone.remotecontroller.Screens.first(bar, android.widget.ImageView.class, view -> view.getDrawable() != null);
        assertTrue("the keyboard switch's word on its picture, named " + change.getContentDescription(), // it tells and says what it switches to
                com.xiaomi.mitv.phone.remotecontroller.Screens.readsOnItsPicture(change) >= 4.5 && activity.getString(R.string.virtual_keyhboard).equals(change.getContentDescription()));
        for (View button : new View[] {change, done}) {
            assertTrue(button + " a finger high", button.getHeight() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(activity.getResources()));
            for (int i = bar.indexOfChild(button) + 1; i < bar.getChildCount(); i++) {
                View over = bar.getChildAt(i);
                android.graphics.Rect covered = new android.graphics.Rect(over.getLeft(), over.getTop(), over.getRight(), over.getBottom());
                assertTrue(covered + " over " + button, over.getBackground() == null || !covered.intersect(button.getLeft(), button.getTop(),
                        button.getRight(), button.getBottom()) || covered.width() * covered.height() * 10 < button.getWidth() * button.getHeight());
            }
        }
        field.setText("hello world");
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // a tap on 完成
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, done.getLeft() + done.getWidth() / 2f, done.getTop() + done.getHeight() / 2f, 0));
        }
        waitFor(() -> tv.committed != null);
        assertEquals("hello world", tv.committed);
    }

    /** W3 switched off: with the remote's Settings' Virtual keyboard row tapped off, the TV's ask for text opens no input popup. */
    @Test
    public void w3VirtualKeyboardOffOpensNoInput() throws Exception {
        MiWifiRCActivity activity = openRemote();
        tapSettingsRow(activity, activity.getString(R.string.virtual_keyhboard));
        waitFor(() -> ReflectionHelpers.getField(activity, "milinkConnection") != null);
        com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup popup = ReflectionHelpers.getField(activity, "milinkConnection");
        tv.requestInput("he");
        tv.requestIr(1); // sent after the ask for text on the same link: once the phone has it, the ask has reached the remote (the popup shows at once where the keyboard is on, w3TypeTextIntoTheTv)
        waitFor(() -> popup.isShowing() || !sentIr().isEmpty());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue("the TV's asks reached the phone", !sentIr().isEmpty());
        assertTrue("the input popup opened", !popup.isShowing());
    }

    /** W4: the mute button reads the TV's volume over its HTTP API (6095) and sets it to 0. */
    @Test
    public void w4MuteTheTv() throws Exception {
        MiWifiRCActivity activity = openRemote();
        waitFor(() -> ReflectionHelpers.getField(activity, "milinkController") != null);
        ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_mute_textbuttonwidget)).getIconView().performClick();
        waitFor(() -> tv.volume == 0);
        assertEquals(0, tv.volume);
        // plain http to the TV: a phone (Android 9 on, target 28) lets through only an app whose manifest allows cleartext
        assertTrue((activity.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    /**
     * W5: the game pad, opened for the connected TV as the TV tab opens it, sends its stick's moves to the TV over a
     * milink UDT link (6093), again once the user has left the pad and come back; its Back and B pictures' white words, and the labels of its plain keys, read on their grounds; once
     * its surface is made, the stick is wider than a finger and its knob, pushed to its reach, stays whole in the stick's half.
     */
    @Test
    public void w5GamePadStickOverUdt() throws Exception {
        MiWifiRCActivity remote = openRemote();
        // the remote's Settings open the pad with the connected TV's MAC, the MAC the pad connects by
        String connected = com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.getInstance().getConnectedDeviceId();
        assertEquals(tv.mac, connected);
        android.app.Activity settings = tapSettingsRow(remote, remote.getString(R.string.gamepad));
        Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(connected, open.getStringExtra("mac"));
        org.robolectric.android.controller.ActivityController<GamePadMilinkActivityV2> screen = Robolectric.buildActivity(GamePadMilinkActivityV2.class, open).setup();
        GamePadMilinkActivityV2 pad = screen.get();
        View stick = pad.findViewById(R.id.joystick_surface_view);
        waitFor(() -> ReflectionHelpers.getField(stick, "transmitManager") != null);
        // pushed to the right, beyond the stick's reach (its centre 300,300, radius 116 until its surface is made)
        stick.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 700, 300, 0));
        waitFor(() -> !tv.udtMessages.isEmpty());
        assertEquals(List.of("abs-xy:255:128"), tv.udtMessages);
        screen.pause().stop(); // the user leaves the pad and comes back to it: its stick reaches the TV again
        screen.restart().resume(); // as Android brings it back: onRestart, one onStart, onResume
        waitFor(() -> ReflectionHelpers.getField(pad, "transmitManager") != null && ReflectionHelpers.getField(stick, "transmitManager") == ReflectionHelpers.getField(pad, "transmitManager"));
        for (int action : new int[] {android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_DOWN}) { // let go (back to the middle), pushed again
            stick.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 700, 300, 0));
        }
        waitFor(() -> tv.udtMessages.size() > 2);
        assertEquals(List.of("abs-xy:255:128", "abs-xy:128:128", "abs-xy:255:128"), tv.udtMessages);
        for (int key : new int[] {R.id.gamepad_back_button, R.id.gamepad_b_button}) {
            int ground = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageButton) pad.findViewById(key)).getDrawable()).getBitmap().getPixel(1, 1);
            assertTrue(Integer.toHexString(ground), android.support.v4.graphics.ColorUtils.calculateContrast(0xFFFFFFFF, ground) >= 4.5);
        }
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(pad.getWindow().getDecorView());
        for (String word : new String[] {"L1", "\u00a5", "R1", "Y", "X"}) {
            android.widget.TextView label = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(pad.getWindow().getDecorView(), word);
            double reads = com.xiaomi.mitv.phone.remotecontroller.Screens.reads(label);
            assertTrue(word + " on its key: " + reads, reads >= 4.5);
        }
        android.view.SurfaceHolder surface = ((android.view.SurfaceView) stick).getHolder(); // made, as Android makes it once shown: the stick's sizes
        ((com.xiaomi.mitv.phone.assistant.ui.RockerSurfaceView) stick).surfaceCreated(surface);
        ((com.xiaomi.mitv.phone.assistant.ui.RockerSurfaceView) stick).surfaceDestroyed(surface);
        int x = ReflectionHelpers.getField(stick, "centerX"), y = ReflectionHelpers.getField(stick, "centerY"), base = ReflectionHelpers.getField(stick, "outerRadius");
        int reach = ReflectionHelpers.<Integer>getField(stick, "rockerRadius") + Math.round(ReflectionHelpers.<Float>getField(stick, "smallRadius"));
        assertTrue("the knob, pushed, stays whole in the stick's " + stick.getWidth() + " px: " + x + "," + y + " + " + reach + ", the stick " + 2 * base + " px wide",
                x - reach >= 0 && y - reach >= 0 && x + reach <= stick.getWidth() && 2 * base >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(stick.getResources()));
    }

    /** W5: a press on the pad's cross that a parent view takes over (a cancel, no lift) stops the key's repeat. */
    @Test
    public void w5CrossPressCancelledStopsRepeat() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.widget.TextView count = new android.widget.TextView(app);
        android.widget.ImageView cross = new android.widget.ImageView(app);
        com.xiaomi.mitv.phone.remotecontroller.milink.DirectionalPadTouchListener pad =
                new com.xiaomi.mitv.phone.remotecontroller.milink.DirectionalPadTouchListener(cross, new android.widget.TextView(app), count);
        pad.onTouch(cross, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String sent = count.getText().toString(); // the first key-down
        pad.onTouch(cross, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 0, 0, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(sent, count.getText().toString());
    }

    /** W5's motion sensing, stopped right after it starts (the pad left at once), time after time: it stops without a crash. */
    @Test
    public void w5SensorMappingStoppedRightAfterStart() {
        for (int i = 0; i < 20; i++) {
            SensorMappingManager sensors = new SensorMappingManager(RuntimeEnvironment.getApplication());
            sensors.start();
            sensors.stop();
        }
    }

    /** W5's motion sensing aimed at a TV whose name the phone cannot find: it does not start, and no sensor feeds it. */
    @Test
    public void w5SensorMappingToAnUnknownTvDoesNotStart() {
        SensorMappingManager sensors = new SensorMappingManager(RuntimeEnvironment.getApplication());
        sensors.setTargetHost("living-room-tv.invalid");
        sensors.start();
        assertTrue(!Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager.class)).hasListener(sensors));
    }

    /** W2's row of keys (RCHorizonView) placed 100 px right and 50 px down in its parent: its keys are laid out centred in the row itself. */
    @Test
    public void w2KeyRowLaysOutInItself() {
        com.evlerio.phone.remotecontroller.widget.RCHorizonView row = new com.evlerio.phone.remotecontroller.widget.RCHorizonView(RuntimeEnvironment.getApplication());
        row.setInterval(20);
        for (int i = 0; i < 2; i++) {
            row.addView(new View(RuntimeEnvironment.getApplication()), new android.widget.FrameLayout.LayoutParams(100, 40));
        }
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(100, 50, 400, 150);
        assertEquals(List.of(40, 60, 160, 60), List.of(row.getChildAt(0).getLeft(), row.getChildAt(0).getTop(), row.getChildAt(1).getLeft(), row.getChildAt(1).getTop()));
    }

    /** W2's row of keys at its default interval (0): the keys share the width and sit at the row's bottom edge, each as tall as the first. */
    @Test
    public void w2KeyRowAtDefaultIntervalSitsAtTheBottom() {
        com.evlerio.phone.remotecontroller.widget.RCHorizonView row = new com.evlerio.phone.remotecontroller.widget.RCHorizonView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 2; i++) {
            row.addView(new View(RuntimeEnvironment.getApplication()), new android.widget.FrameLayout.LayoutParams(100, 40));
        }
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(100, 50, 400, 150);
        View second = row.getChildAt(1);
        assertEquals(List.of(150, 60, 300, 100), List.of(second.getLeft(), second.getTop(), second.getRight(), second.getBottom()));
    }

    /** W2's row of keys given a key after its first layout, its bounds unchanged: the new key is laid out too. */
    @Test
    public void w2KeyRowLaysOutAKeyAddedLater() {
        com.evlerio.phone.remotecontroller.widget.RCHorizonView row = new com.evlerio.phone.remotecontroller.widget.RCHorizonView(RuntimeEnvironment.getApplication());
        row.setInterval(20);
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                row.addView(new View(RuntimeEnvironment.getApplication()), new android.widget.FrameLayout.LayoutParams(100, 40));
            }
            row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 300, 100);
        }
        assertEquals(List.of(100, 60), List.of(row.getChildAt(0).getLeft(), row.getChildAt(0).getTop()));
    }

    /**
     * W6 from the launcher: the user taps the TV's row as soon as it shows; the TV's apps, asked over its RPC service
     * (9093), are there at the remote's first tap of its apps button; a tap opens one on the TV, and an app gone from
     * the TV since it was listed is refused; on a phone each name reads whole (a long one on two lines) under its icon.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN-w360dp-h640dp-xxhdpi")
    public void w6ListAndOpenTvApps() throws Exception {
        tv.installedApps.put("com.example.cartoons", "Kids Cartoons"); // a name wider than its cell of the four on a phone
        listAndOpenApps(TvConnection.openFromLauncher(tv));
    }

    /**
     * W6, a remote that connects before the discovery lists its TV (opened at once after the launcher's start): the
     * entry it makes for the TV is in the device list, so the apps answer asked again is kept with it.
     */
    @Test
    public void w6RemoteConnectedBeforeTheTvIsListedKeepsItsApps() throws Exception {
        TvConnection.startLauncher();
        listAndOpenApps(TvConnection.openRemote(tv).get());
    }

    private void listAndOpenApps(MiWifiRCActivity activity) throws Exception {
        View apps = ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_application_textbuttonwidget)).getIconView();
        waitFor(() -> com.xiaomi.mitv.phone.assistant.app.AppLocalManager.getAppList(tv.mac) != null
                && !com.xiaomi.mitv.phone.assistant.app.AppLocalManager.getAppList(tv.mac).isEmpty());
        com.xiaomi.mitv.phone.assistant.ui.dialog.AppListPopup popup =
                ReflectionHelpers.getField(activity, "installedAppsPopup");
        for (int n = 1; n <= 3; n++) { // Music, Video, then Video once the TV no longer has it
            apps.performClick();
            assertTrue("the apps show at tap " + n, popup.isShowing());
            popup.pageViews.get(0).performItemClick(null, n == 1 ? 1 : 0, 0);
            int opened = n;
            waitFor(() -> tv.openedApps.size() == opened || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            if (n == 2) {
                synchronized (tv.installedApps) {
                    tv.installedApps.remove("com.example.tv.video");
                }
            }
        }
        assertEquals(List.of("com.example.tv.music", "com.example.tv.video"), tv.openedApps);
        android.widget.GridView page = popup.pageViews.get(0); // at the popup's width, the phone's, four apps a row
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(page);
        waitFor(() -> ((android.widget.TextView) page.getChildAt(0).findViewById(R.id.installed_app_name)).length() > 0);
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(page);
        for (int i = 0; i < page.getChildCount(); i++) { // each app's name reads whole
            android.widget.TextView name = page.getChildAt(i).findViewById(R.id.installed_app_name);
            assertEquals(name.getText() + " cut", 0, name.getLayout().getEllipsisCount(name.getLineCount() - 1));
            assertTrue(name.getText() + ": no icon", ((android.widget.ImageView) page.getChildAt(i).findViewById(R.id.installed_app_icon)).getDrawable() != null);
        }
        assertEquals(activity.getString(R.string.third_app_launch_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * W7 a local file: a video of the phone picked in My videos plays on the connected TV, which fetches it from the
     * phone's HTTP service; back on the remote, the TV's playback (length, position) shows there, and the remote's
     * progress bar (48 dp high) seeks the TV, whose player's pause reaches the TV.
     */
    @Test
    public void w7LocalVideoPlaysOnTheTv() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.xiaomi.mitv.phone.remotecontroller.Screens.onWifi(); // the phone on Wi-Fi at this machine's address
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        Shadows.shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        org.robolectric.android.controller.ActivityController<MiWifiRCActivity> remote = TvConnection.openRemote(tv);
        // the remote's own player holds the video callback first; My videos' player takes it over
        waitFor(() -> com.evlerio.airkan.phone.AirkanClientThread.videoCallback != null);
        android.content.ContentValues video = new android.content.ContentValues(); // a video of the phone, as the media store lists it
        video.put("_display_name", "holiday.mp4");
        video.put("relative_path", "Movies/");
        video.put("_size", 4096L);
        video.put("title", "Holiday");
        video.put("duration", 120000L);
        android.net.Uri uri = app.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        try (android.database.Cursor c = app.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            java.io.File file = new java.io.File(c.getString(0));
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[4096]);
        }
        remote.pause().stop();
        org.robolectric.android.controller.ActivityController<?> myVideos = Robolectric.buildActivity(com.xiaomi.mitv.phone.assistant.activity.VideoLocalActivity.class).setup();
        android.app.Activity local = myVideos.get();
        View list = local.findViewById(R.id.video_local_list);
        View[] row = new View[1]; // a folder of one video shows the video itself; picked once the TV is the assistant's
        waitFor(() -> com.xiaomi.mitv.phone.assistant.AssistantConfig.getMilinkDevice() != null && (row[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.first(list, View.class,
                v -> v.getTag() instanceof com.xiaomi.media.MediaFileInfo)) != null);
        android.view.ViewGroup pair = (android.view.ViewGroup) row[0].getParent(); // a row's two cards, apart on a 320dp screen
        pair.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pair.layout(0, 0, 320, pair.getMeasuredHeight());
        assertTrue(pair.getChildAt(0).getRight() <= pair.getChildAt(1).getLeft());
        row[0].performClick();
        waitFor(() -> tv.videoFetched > 0);
        assertEquals("Holiday", tv.videoTitle);
        assertTrue(tv.videoUrl, tv.videoUrl.startsWith("http://127.0.0.1:"));
        assertEquals(4096, tv.videoFetched);
        // the push takes a Wi-Fi lock first (AirkanClientService.acquireWifiLock), which a phone lets only an app that asks WAKE_LOCK take
        assertTrue(com.xiaomi.mitv.phone.remotecontroller.Screens.asked(android.Manifest.permission.WAKE_LOCK));

        myVideos.pause().stop().destroy(); // back to the remote
        remote.restart().resume();
        View group = remote.get().findViewById(R.id.video_playing_progressbar_group);
        android.widget.TextView duration = remote.get().findViewById(R.id.rc_gesture_video_duration_textview);
        waitFor(() -> group.getVisibility() == View.VISIBLE && "2:00".contentEquals(duration.getText()));
        assertEquals("2:00", duration.getText().toString());
        android.widget.SeekBar bar = remote.get().findViewById(R.id.rc_gesture_video_playing_progressbar);
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(remote.get().getWindow().getDecorView()); // a finger's height to drag
        assertTrue(bar.getHeight() + " px", bar.getHeight() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(bar.getResources()));
        bar.setProgress(500);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        com.xiaomi.mitv.phone.assistant.request.AssistantRequestManager manager = ReflectionHelpers.getField(remote.get(), "requestManager");
        manager.videoPlayer.pause();
        assertTrue("paused, not playing", !manager.videoPlayer.isPlaying());
        waitFor(() -> tv.videoPaused);
        assertTrue(tv.videoPaused);
        assertTrue(String.valueOf(tv.playPosition()), tv.playPosition() >= 60000 && tv.playPosition() < 62000); // sought to half, then paused
    }

    /**
     * W9: the power key of a TV that was switched off wakes it over BLE: the phone advertises the TV's Bluetooth MAC (asked
     * again once the discovery gives the TV its entry, the remote opened from the TV's row in the launcher's list) in a
     * service UUID, as the TV's platform and protocol version (its service record) allow.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN") // the global home lists no TV: nothing there starts the discovery
    public void w9PowerKeyWakesTheTvOverBle() throws Exception {
        tvOfPlatform(606); // a TV of a platform that wakes over BLE
        MiWifiRCActivity activity = TvConnection.openFromLauncher(tv);
        java.util.function.Supplier<com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo> info =
                () -> com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac);
        waitFor(() -> info.get() != null && !info.get().btMac.isEmpty() && !info.get().tvVersion.isEmpty());
        tv.stop(); // the TV is switched off
        waitFor(() -> !activity.isConnected());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_power_textbuttonwidget)).getIconView().performClick();
        android.bluetooth.le.BluetoothLeAdvertiser[] advertiser = new android.bluetooth.le.BluetoothLeAdvertiser[1];
        waitFor(() -> (advertiser[0] = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()) != null
                && Shadows.shadowOf(advertiser[0]).getLastAdvertisingData() != null);
        assertEquals(android.os.ParcelUuid.fromString(String.format(com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.UUID_FORMAT,
                (Object[]) tv.bluetoothMac.split(":"))), Shadows.shadowOf(advertiser[0]).getLastAdvertisingData().getServiceUuids().get(0));
    }

    /**
     * W10: with the user's set-top box remote saved and chosen (as the guide's box picker does) and then the Wi-Fi remote
     * connected, the TV asks the phone to emit IR twice (channel 12, then 3): the app broadcasts SEND_IR, and the box's
     * keys come out of the phone's emitter (1, 2, OK, 3, OK).
     */
    @Test
    public void w10TvAsksThePhoneToEmitIr() throws Exception {
        TvConnection.startLauncher();
        waitFor(() -> com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.loaded.get());
        standin.remotes.IrCodeServer codes = standin.remotes.IrCodeServer.start();
        ServerConfig.setServer(codes.baseUrl());
        com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice[] box = new com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice[1];
        com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2.sendRemoteCode(com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon.VENDOR_ID_MI,
                2, 20, "Sonora", "stb_20_a", (ok, loaded) -> box[0] = loaded);
        waitFor(() -> box[0] != null);
        codes.stop();
        ServerConfig.setServer(server);
        com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().addDevice(box[0]);
        com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().selectDeviceById(box[0].remoteId);
        TvConnection.openRemote(tv);
        // the remote counts its use of the TV and saves the TV with the phone's location once that is known
        waitFor(() -> com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac) != null
                && com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac).usedTimes > 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        co.ralderia.sensy.infrared.ShadowIrEmitter.reset();
        tv.requestIr(12);
        tv.requestIr(3);
        waitFor(() -> co.ralderia.sensy.infrared.ShadowIrEmitter.patterns.size() >= 5);
        assertEquals(List.of("{\"channel_number\":\"12\"}", "{\"channel_number\":\"3\"}"), sentIr());
        assertEquals(5, co.ralderia.sensy.infrared.ShadowIrEmitter.patterns.size());
    }

    private static List<String> sentIr() {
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
     * picture lands in DCIM/Screenshots and a tap on the notice (the time and a word of what it holds) opens it in ScreenShotPictureActivity, whose title, on a
     * phone, reads whole and ends at its submit button (no blank slot between); its back is a finger wide, its Share readable.
     * The tap's shutter sound plays, and its thread ends with no exception. Storage not yet allowed, the tap asks for it first.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN-w360dp-h640dp-xxhdpi")
    public void w13TvScreenshotOpensInTheViewer() throws Exception {
        MiWifiRCActivity activity = openRemote();
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // what ends the app
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(40, 0)); // the phone's player: a 40 ms sound
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE; // a phone's first tap: the public pictures' folder not allowed yet
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        ((TextButtonWidget) activity.findViewById(R.id.rc_mibox_v3_screenshot_textbuttonwidget)).getIconView().performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(storage), List.of(asked.requestedPermissions));
        com.xiaomi.mitv.phone.remotecontroller.Screens.allow(activity, asked); // the user allows it: the capture goes on
        com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteTouchpadMiBoxView pad =
                ReflectionHelpers.getField(activity, "remoteControlView");
        waitFor(() -> ReflectionHelpers.getField(pad, "popupWindow") != null
                && ((android.widget.PopupWindow) ReflectionHelpers.getField(pad, "popupWindow")).isShowing());
        assertEquals(1, tv.screenshots);
        byte[] shutter = new byte[12]; // the shutter sound the tap plays (ScreenShotUtils.playCameraSound), opened as MediaPlayer.create does: a packed (compressed) file is refused
        android.content.res.AssetFileDescriptor sound = activity.getResources().openRawResourceFd(R.raw.camera_click);
        try (java.io.FileInputStream in = new java.io.FileInputStream(sound.getFileDescriptor())) { // closed here: Robolectric can't close its Parcel wrapper on this JDK
            in.getChannel().read(java.nio.ByteBuffer.wrap(shutter), sound.getStartOffset());
        }
        assertEquals("RIFFWAVE", new String(shutter, 0, 4, "US-ASCII") + new String(shutter, 8, 4, "US-ASCII"));
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils.class));
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue("the sound's thread: " + crashes, crashes.isEmpty());
        View notice = ((android.widget.PopupWindow) ReflectionHelpers.getField(pad, "popupWindow")).getContentView();
        android.widget.TextView word = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(notice, activity.getString(R.string.milink_screenshot_pic));
        assertTrue("the notice's word", word != null && word.getWidth() > 0);
        tap(notice);
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity.class.getName(),
                viewer.getComponent().getClassName());
        java.io.File shot = new java.io.File(viewer.getStringExtra("path"));
        assertTrue(shot.getName().startsWith("MITVScreenshot_"));
        byte[] image = java.nio.file.Files.readAllBytes(shot.toPath());
        assertEquals("PNG", new String(image, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
        android.app.Activity shown = Robolectric.buildActivity(com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity.class, viewer).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.TextView title = shown.findViewById(R.id.btn_back);
        assertTrue(title.getWidth() > 0 && title.getRight() <= shown.findViewById(R.id.btn_action).getLeft() && title.getLineCount() == 1);
        assertEquals(title.getText() + " cut", 0, title.getLayout().getEllipsisCount(0)); // the wide action takes two lines
        assertEquals(shown.findViewById(R.id.btn_action).getLeft(), title.getRight()); // no blank second action between them
        View back = shown.findViewById(R.id.btn_back_icon); // the common bar's back: a finger's width
        assertTrue("the back is " + back.getWidth() + " px wide", back.isShown() && back.getWidth() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(shown.getResources()));
        android.widget.TextView share = shown.findViewById(R.id.btn_action);
        assertEquals(shown.getString(R.string.submit_screen_shot_show), share.getText().toString());
        assertTrue("Share on its button", android.support.v4.graphics.ColorUtils.calculateContrast(share.getCurrentTextColor(),
                com.xiaomi.mitv.phone.remotecontroller.Screens.drawnColour(share.getBackground())) >= 4.5);
    }

    /**
     * W12: a key through the cloud, as the remote's keys go for a TV bound to the signed-in account
     * (RemoteAccessHolder): it reaches the cloud server as a udt channel method call for that TV.
     */
    @Test
    public void w12KeyThroughTheCloud() throws Exception {
        cloud = new standin.wifi.CloudServer().start();
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(cloud.trustingSocketFactory());
        ServerConfig.setServer(cloud.url());
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(RuntimeEnvironment.getApplication());
        android.accounts.Account account = new android.accounts.Account("user1",
                com.xiaomi.mitv.socialtv.common.account.AccountHelper.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "mitv_assist", "token1,secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MiWifiRCActivity.class).putExtra("mac", tv.mac);
        MiWifiRCActivity activity = Robolectric.buildActivity(MiWifiRCActivity.class, open).setup().get();
        RemoteAccessHolder.getInstance().sendKeyEvent(activity, tv.mac, android.view.KeyEvent.KEYCODE_VOLUME_UP);
        waitFor(() -> !cloud.commands.isEmpty());
        assertEquals(List.of(tv.mac + " sendKeyEventDownAndUp [24]"), cloud.commands);
    }

    /**
     * W7 with a TV whose play-control packets reach the phone in pieces (each header, then its body a moment later, as
     * TCP may deliver them): the phone waits for the whole packet, so the TV's answer and playback still show.
     */
    @Test
    public void w7PlaybackArrivingInPiecesStillShows() throws Exception {
        tv.inPieces = true;
        w7LocalVideoPlaysOnTheTv();
    }

    /** W4 with the TV already muted (by its own remote) when the user opens the phone's: the remote reads the TV's volume as it connects, so its mute button reads Already muted. */
    @Test
    public void w4RemoteOpenedOnAMutedTvShowsItMuted() throws Exception {
        tv.volume = 0;
        MiWifiRCActivity activity = openRemote();
        TextButtonWidget mute = activity.findViewById(R.id.rc_mibox_v3_mute_textbuttonwidget);
        waitFor(() -> activity.getString(R.string.already_muted).equals(mute.getText()));
        assertEquals(activity.getString(R.string.already_muted), mute.getText());
    }
}
