package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch.BrandSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.CombinedTvStbActivity;

import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.MyDeviceDbManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import co.ralderia.sensy.infrared.ShadowIrEmitter;
import standin.remotes.IrCodeServer;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.PruningCache;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.PruningMatchActivity2;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model.IrProfile;

/** Jobs R1-R13 of the remote-control app (JOBS.md), from the screens the app opens, against the IR code stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = {ShadowIrEmitter.class, RemotesJobsTest.ShadowBtBox.class, RemotesJobsTest.ShadowPlaces.class})
public class RemotesJobsTest {
    private IrCodeServer server;

    @Before
    public void startServer() throws Exception {
        server = IrCodeServer.start();
        ServerConfig.setServer(server.baseUrl());
        ShadowIrEmitter.reset();
        Screens.onWifi();
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
    }

    @After
    public void stopServer() {
        server.stop();
        ((List<?>) org.robolectric.util.ReflectionHelpers.getField(DeviceModelManager.getInstance(), "devices")).clear(); // the saved remotes
        ((List<?>) org.robolectric.util.ReflectionHelpers.getField(DeviceModelManager.getInstance(), "recentDevices")).clear(); // the Bluetooth boxes found
        DeviceModelManager.getInstance().rooms = null;
        DeviceModelManager.getInstance().currentDevice = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(MyDeviceDbManager.class, "sHelper", null); // this test's "ir_data" database
        org.robolectric.util.ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager.class, "instance", null);
        com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.logout();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.InitManager.class, "secondaryInitialized", false); // the next start's services
        org.robolectric.util.ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.push.PushHistoryManager.class, "historyLoaded", false);
        PruningCache.codes = null;
        ShadowPlaces.near.clear();
        for (String cache : new String[] {"instance", "dbInstance", "assetsInstance"}) { // the json cache (brand lists), in this test's app
            org.robolectric.util.ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.ir.CacheManager.class, cache, null);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.utils.FileCacheUtil.class, "instance", null);
    }

    static Activity launcher() throws Exception {
        Activity main = Screens.startLauncher(RuntimeEnvironment.getApplication()).get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Runs the main looper until the condition holds (the code server answers on other threads), 20 s at most on a busy machine. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** Starts the screen that the given one opened, with the intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The names of the remotes stored in the app's "ir_data" database. */
    static List<String> storedRemotes() {
        List<String> names = new ArrayList<>();
        try (Cursor c = MyDeviceDbManager.getDatabase().rawQuery("SELECT name FROM mydevice", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** The names of the remotes in the launcher's list (the controller tab's ControllerListAdapter). */
    static List<String> listedRemotes(Activity main) {
        android.widget.ListAdapter rows = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView().getAdapter();
        com.xiaomi.mitv.phone.remotecontroller.global.ControllerListAdapter adapter = (com.xiaomi.mitv.phone.remotecontroller.global.ControllerListAdapter)
                (rows instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) rows).getWrappedAdapter() : rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getDeviceItem(i) != null) {
                names.add(adapter.getDeviceItem(i).name);
            }
        }
        return names;
    }

    /** The key shows in its panel's window (laid out at the window's size): it has a size and lies within the window. */
    static void assertShows(View key) {
        Screens.layOut(key.getRootView());
        int[] at = new int[2];
        key.getLocationInWindow(at);
        assertTrue(key.isShown() && key.getWidth() > 0 && key.getHeight() > 0 && at[1] + key.getHeight() <= key.getRootView().getHeight());
    }

    /** The colour in the middle of the picture the view shows (the pixels of the picture's resource). */
    static int shownColour(android.widget.ImageView view) {
        try (java.io.InputStream in = view.getResources().openRawResource(Shadows.shadowOf(view.getDrawable()).getCreatedFromResId())) {
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(in);
            return picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The cell of the add-device panel (AddDevicePopup) that shows the given device type name. */
    static View deviceTypeCell(String name) throws InterruptedException {
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        ListView list = ((FlexibleListView) panel.getContentView().findViewById(R.id.ir_devices_listview)).getListView();
        View[] found = new View[1];
        await(() -> {
            Screens.layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int cell : new int[] {R.id.device_left, R.id.device_mid, R.id.device_right}) {
                    View v = list.getChildAt(i).findViewById(cell);
                    if (v != null && name.contentEquals(((TextView) v.findViewById(R.id.item_name)).getText())) {
                        found[0] = v;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }


    /** From the launcher: the add panel's device type, then the brand list's first brand opens the match screen, which loads its match tree. */
    MatchIRActivityV52 matchFirstBrand(int deviceType) throws Exception {
        return matchFirstBrand(launcher(), deviceType);
    }

    static MatchIRActivityV52 matchFirstBrand(Activity main, int deviceType) throws Exception {
        BrandListActivity brands = brandList(main, deviceType);
        await(() -> brands.adapter.getCount() > 0);
        tapBrand(brands, ((DKBrandResponse.Brand) brands.adapter.getItem(0)).getDisplayName());
        MatchIRActivityV52 match = next(brands, MatchIRActivityV52.class);
        await(() -> match.navigator != null);
        return match;
    }

    /** The add panel's device type opens the brand list. */
    static BrandListActivity brandList(Activity main, int deviceType) throws Exception {
        Screens.findText(main.getWindow().getDecorView(), main.getString(R.string.home_add)).performClick(); // the shown add button (with remotes listed: the title's)
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, deviceType)).performClick();
        return next(main, BrandListActivity.class);
    }

    /** A user's tap on the middle of the view, through its window: a view that lies over it takes it first. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the brand list's shown row of the brand with this name, as a user does. */
    static void tapBrand(BrandListActivity brands, String name) {
        ListView list = ((FlexibleListView) brands.findViewById(R.id.ir_brand_listview)).getListView();
        Screens.layOut(list);
        ((View) Screens.findText(list, name).getParent()).performClick();
    }

    /**
     * The add-a-remote path: the controller tab's add button opens the add-device panel with the code server's device
     * types; the TV opens the brand list, a brand the match screen, which walks the brand's match tree; a key that
     * worked opens the edit screen with the matched code set, whose codes it fetches; its save button is pressed.
     */
    EditDeviceActivity addTvRemote() throws Exception {
        MatchIRActivityV52 match = matchFirstBrand(1);
        assertNotNull(Screens.findText(match.getWindow().getDecorView(), match.getString(R.string.add_control))); // a new remote's title, not rematch
        assertTrue(((TextView) match.findViewById(R.id.match_tip)).getText().toString().endsWith(" 电源")); // the key's label (key_def.txt)
        TextView key = Screens.findText(match.getWindow().getDecorView(), "电源"); // the pad the tip asks for says its key, readable, a finger's size
        View pad = match.findViewById(R.id.match_ripple_pad);
        assertTrue(pad.getWidth() + "x" + pad.getHeight(), Screens.reads(key) >= 4.5 && Math.min(pad.getWidth(), pad.getHeight()) >= Screens.finger(match.getResources()));
        tap(key);
        assertEquals(1, match.testedKeys.size());
        assertEquals(code("tv_10_a", "power"), pulses(ShadowIrEmitter.awaitTransmit(1))); // the tree's first key, through the native decoder
        match.findViewById(R.id.match_yes).performClick();
        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        await(() -> edit.matchedDevice != null);
        edit.findViewById(R.id.btn_left).performClick();
        return edit;
    }

    /** R1: a TV remote added by type and brand and test-matched is saved in "ir_data" and listed. */
    @Test
    public void r1AddRemoteByTypeAndBrandAndMatch() throws Exception {
        EditDeviceActivity edit = addTvRemote();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        RemoteDevice saved = null;
        for (RemoteDevice device : DeviceModelManager.getInstance().getRemoteDevices()) {
            if (device.device instanceof MatchRecord && "tv_10_a".equals(((MatchRecord) device.device).getMatchId())) {
                saved = device;
            }
        }
        assertNotNull(saved);
        assertEquals("索诺拉 " + DeviceInfoFactory.getDeviceName(edit, 1), saved.name); // brand_device: brand, then device type
        assertTrue(storedRemotes().contains(saved.name));
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/code/1") && r.contains("matchid=tv_10_a")));
    }

    /** R1 off Wi-Fi: on mobile data the add panel lists the device types from the app's own IR library; a TV added by brand through the match screen is saved and its panel sends the code set's power key. */
    @Test
    public void r1AddRemoteOnMobileData() throws Exception {
        onMobileData();
        EditDeviceActivity edit = saveMatchedTv();
        assertTrue(storedRemotes().contains(edit.matchedDevice.name));
        powerSends(edit, R.id.btn_power, "tv_10_a");
    }

    /** The saved remote's panel, opened from its edit screen: its power key sends the code set's power. */
    private void powerSends(Activity saved, int power, String set) throws Exception {
        Activity panel = next(saved, CombinedTvStbActivity.class);
        ShadowLooper.idleMainLooper();
        ShadowIrEmitter.reset();
        panel.findViewById(power).performClick();
        assertEquals(code(set, "power"), pulses(ShadowIrEmitter.awaitTransmit(1)));
    }

    /** The phone on mobile data: the app turns to its local IR library. */
    static void onMobileData() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** R1: with the code server down the match screen's loading view shows its retry, whole, a finger's size; once the server is up, a tap on it loads the brand's match tree again and the match goes on with its first key. */
    @Test
    public void r1MatchScreenLoadingTapLoadsAgain() throws Exception {
        BrandListActivity brands = brandList(launcher(), 1);
        await(() -> brands.adapter.getCount() > 0);
        server.stop(); // down once the brands came
        tapBrand(brands, ((DKBrandResponse.Brand) brands.adapter.getItem(0)).getDisplayName());
        MatchIRActivityV52 match = next(brands, MatchIRActivityV52.class);
        View retry = shownRetry(match);
        assertShows(match.mLoadingView);
        assertTrue(retry.getHeight() >= Screens.finger(match.getResources()));
        server = IrCodeServer.start();
        ServerConfig.setServer(server.baseUrl()); // the server is up
        tap(retry);
        await(() -> match.navigator != null);
        assertEquals("电源", ((TextView) match.findViewById(R.id.match_key)).getText().toString());
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/match/tree/1")));
    }

    /** The screen's loading view's Click to retry, once it shows (the code server down). */
    private static View shownRetry(Activity screen) throws Exception {
        View window = screen.getWindow().getDecorView();
        View[] retry = new View[1];
        await(() -> {
            Screens.layOut(window);
            retry[0] = Screens.findText(window, screen.getString(R.string.click_to_retry));
            return retry[0] != null && retry[0].isShown();
        });
        return retry[0];
    }

    /** A matched TV code set saved through the edit screen (opened as MatchIRActivityV52 hands a match to it). */
    static EditDeviceActivity saveMatchedTv() throws Exception {
        EditDeviceActivity edit = editMatchedTv();
        edit.findViewById(R.id.btn_left).performClick();
        return edit;
    }

    /** From the launcher: the edit screen of the first brand's TV code set, as the match screen hands it over once its first key worked, its codes loaded. */
    static EditDeviceActivity editMatchedTv() throws Exception {
        return editMatched(1);
    }

    /** The same for the first brand of a device type. */
    static EditDeviceActivity editMatched(int deviceType) throws Exception {
        MatchIRActivityV52 match = matchFirstBrand(launcher(), deviceType);
        match.findViewById(R.id.match_ripple_pad).performClick();
        match.findViewById(R.id.match_yes).performClick();
        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        await(() -> edit.matchedDevice != null);
        return edit;
    }

    /** The lineup screen the given one opened: its first lineup (one code set) opens the box's edit screen, whose save is pressed; returns that screen. */
    static EditDeviceActivity saveFirstLineupBox(Activity from) throws Exception {
        LineupSelectActivity lineups = next(from, LineupSelectActivity.class);
        ListView list = ((FlexibleListView) lineups.findViewById(R.id.ir_brand_listview)).getListView();
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Screens.layOut(list);
        list.findViewById(R.id.content_group).performClick();
        EditDeviceActivity box = next(lineups, EditDeviceActivity.class);
        await(() -> box.matchedDevice != null);
        box.findViewById(R.id.btn_bottom).performClick();
        return box;
    }

    /** A key's code in a code set of the IR code stand-in's data set. */
    static String code(String set, String key) throws Exception {
        return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/ir_local/code_mi_" + set + ".json")),
                "UTF-8")).getJSONObject("data").getJSONObject("key").getString(key);
    }

    /** A pattern the phone's emitter sent, in the code sets' pulse form. */
    static String pulses(int[] pattern) {
        return java.util.Arrays.stream(pattern).mapToObj(String::valueOf).collect(java.util.stream.Collectors.joining(","));
    }

    /**
     * R4: a saved remote opens its panel (DKDeviceInfoFactory's choice); the panel's power key goes out as its code; in
     * the touch pad mode its bar offers, a tap on the pad sends OK.
     */
    @Test
    public void r4PanelSendsKeys() throws Exception {
        EditDeviceActivity edit = saveMatchedTv();
        Activity panel = next(edit, CombinedTvStbActivity.class);
        ShadowLooper.idleMainLooper();
        assertShows(panel.findViewById(R.id.btn_action3)); // a TV's bar: its set-top box action (setAction3)
        panel.findViewById(R.id.btn_power).performClick();
        assertEquals(code("tv_10_a", "power"), pulses(ShadowIrEmitter.awaitTransmit(1))); // the code set's power code, on the emitter
        android.graphics.Rect ok = new android.graphics.Rect(), key = new android.graphics.Rect();
        panel.findViewById(R.id.btn_ok).getGlobalVisibleRect(ok);
        for (int id : new int[] {R.id.btn_dpad_up, R.id.btn_dpad_down, R.id.btn_dpad_left, R.id.btn_dpad_right}) { // the d-pad whole in the window, around OK
            View dpad = panel.findViewById(id);
            assertTrue(dpad.getGlobalVisibleRect(key) && key.width() == dpad.getWidth() && key.height() == dpad.getHeight() && !android.graphics.Rect.intersects(key, ok));
        }
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
        View num = Screens.findText(panel.getWindow().getDecorView(), "123"); // the code set has no digits: 123 is off, a tap opens no pad
        assertShows(num);
        PopupWindow before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // the add panel's, from the launcher
        tap(num);
        assertTrue(!num.isEnabled() && Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == before);
        tap(panel.findViewById(R.id.btn_action2)); // the bar's d-pad mode: Touch pad, whose tap is OK
        View touch = Screens.findText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), panel.getString(R.string.tv_dpad_mode_gesture));
        Screens.layOut(touch.getRootView());
        tap(touch);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a list takes a tap once the press has shown
        View pad = panel.findViewById(R.id.gesture_pad);
        assertTrue(pad.isShown() && !panel.findViewById(R.id.btn_ok).isShown());
        ShadowIrEmitter.reset();
        tap(pad);
        assertEquals(code("tv_10_a", "ok"), pulses(ShadowIrEmitter.awaitTransmit(1)));
        EditDeviceActivity tvEdit = editMatchedTv(); // a TV's edit screen: its Add set-top box saves it and lists the lineups, with no place asked
        Screens.findText(tvEdit.getWindow().getDecorView(), tvEdit.getString(R.string.bind_stb)).performClick();
        EditDeviceActivity boxEdit = saveFirstLineupBox(tvEdit); // saved: its panel opens, the box's page beside its TV's
        assertEquals(2, ((android.support.v4.view.ViewPager) next(boxEdit, CombinedTvStbActivity.class).findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** R4: a TV bound to its set-top box, opened from the list (its page beside the box's), in the touch pad mode: a right slide then a left slide on the pad send the TV's right and left. */
    @Test
    public void r4CombinedTvPadSendsSideSlides() throws Exception {
        EditDeviceActivity tvEdit = editMatchedTv();
        Screens.findText(tvEdit.getWindow().getDecorView(), tvEdit.getString(R.string.bind_stb)).performClick();
        saveFirstLineupBox(tvEdit);
        Activity panel = panelFromList(tvEdit.matchedDevice);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) panel.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 0);
        tap(panel.findViewById(R.id.btn_action2)); // Mode: Touch pad
        View touch = Screens.findText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), panel.getString(R.string.tv_dpad_mode_gesture));
        Screens.layOut(touch.getRootView());
        tap(touch);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a list takes a tap once the press has shown
        View pad = panel.findViewById(R.id.gesture_pad);
        assertShows(pad);
        ShadowIrEmitter.reset();
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float x = at[0] + pad.getWidth() / 2f, y = at[1] + pad.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (float dx : new float[] {200, -200}) { // through the window, where the pager sees them
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        }
        assertEquals(code("tv_10_a", "left"), pulses(ShadowIrEmitter.awaitTransmit(2)));
        assertEquals(code("tv_10_a", "right"), pulses(ShadowIrEmitter.patterns.get(0)));
    }

    /**
     * R2/R4, in India (no place asked): a saved TV's panel offers its set-top box on the bar; its popup's Add set-top box,
     * tapped after a garbage collection while the popup shows, lists the lineups, and the box picked and saved opens beside
     * its TV (two pages).
     */
    @Test
    @Config(qualifiers = "en-rIN")
    public void r4TvPanelAddsItsSetTopBox() throws Exception {
        EditDeviceActivity tv = editMatchedTv();
        tv.findViewById(R.id.btn_bottom).performClick(); // save: the TV's panel opens
        Activity panel = next(tv, CombinedTvStbActivity.class);
        tap(panel.findViewById(R.id.btn_action3)); // the bar's set-top box: no box yet, the box popup
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.layOut(popup);
        Screens.collect(); // a collection while the user reads the popup
        tap(Screens.findText(popup, panel.getString(R.string.add_new_stb)));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a list takes a tap once the press has shown
        EditDeviceActivity box = saveFirstLineupBox(panel);
        assertEquals(2, ((android.support.v4.view.ViewPager) next(box, CombinedTvStbActivity.class).findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * R4: the panels of the device types (a TV with digits, STB, box, DVD, amplifier, projector, fan, light, satellite STB,
     * camera), opened as the device list opens a saved remote, lay out and send their power (camera: shutter) key's code (a
     * code-table vendor's, through libir), the key a finger's size; the TV's 123 opens its number pad. In English each key
     * reads as a word, not as its code's name.
     */
    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi") // a phone's screen
    public void r4EveryPanelSendsItsPowerKey() throws Exception {
        Object[][] panels = {{1, R.id.btn_power}, {2, R.id.stb_power}, {12, R.id.rc_mibox_v3_power_textbuttonwidget}, {4, R.id.rc_dvd_v5_power_textbuttonwidget},
            {8, R.id.rc_audio_v3_open_textbuttonwidget}, {10, R.id.btn_power}, {6, R.id.power}, {14, R.id.power},
            {11, R.id.rc_satellite_v3_power_textbuttonwidget}, {13, R.id.rc_camera_imageview}};
        for (Object[] panel : panels) {
            int type = (Integer) panel[0];
            org.json.JSONObject codes = new org.json.JSONObject().put("power", "9000,4500,560," + 100 * type).put("vol+", "9000,4500,560,50")
                    .put("shutter", "9000,4500,560," + 100 * type).put("0", "9000,4500,560,60");
            RemoteDevice remote = new RemoteDevice("Remote " + type, RemoteDevice.TYPE_C, new MatchRecord(com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser
                    .parseRemoteData(type, codes).toJson(), type, 10, "Sonora", VendorCommon.VENDOR_ID_CALVIRIO, "set_" + type, "0"));
            DeviceModelManager.getInstance().addDevice(remote);
            DeviceModelManager.openController(RuntimeEnvironment.getApplication(), remote, false);
            Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            ShadowLooper.idleMainLooper(); // the panel's remote loads
            Screens.layOut(screen.getWindow().getDecorView());
            assertTrue(type != 2 || screen.findViewById(R.id.btn_action3).getVisibility() == View.GONE); // an STB's bar has no STB action (setAction3 comes before its own choice)
            View key = screen.findViewById((Integer) panel[1]);
            key = key instanceof com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget ? ((android.view.ViewGroup) key).getChildAt(0) : key;
            assertTrue(type + " " + key.getWidth() + "x" + key.getHeight(), Math.min(key.getWidth(), key.getHeight()) >= Screens.finger(screen.getResources())); // the part a tap takes, a finger's size
            key.performClick();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0)); // the long-press keys act on a touch
            }
            await(() -> { // within one carrier cycle (libir sends in cycles)
                synchronized (ShadowIrEmitter.patterns) {
                    return ShadowIrEmitter.patterns.stream().anyMatch(sent -> sent.length == 4 && Math.abs(sent[3] - 100 * type) <= 27);
                }
            });
            for (String raw : new String[] {"vol+", "shutter", "mute", "ok"}) {
                assertNull(type + " " + raw, Screens.findText(screen.getWindow().getDecorView(), raw));
            }
            if (type == 1) { // a TV with digits: its 123 opens the number pad, which shows its digit keys
                tap(Screens.findText(screen.getWindow().getDecorView(), "123"));
                View pad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                Screens.layOut(pad);
                for (String digit : new String[] {"1", "0", "-/--"}) {
                    assertTrue(Screens.findText(pad, digit).getHeight() > 0);
                }
            }
            if (type == 11) { // the satellite box's Volume word (beside its - and +) reads on the page
                TextView volume = Screens.findText(screen.getWindow().getDecorView(), screen.getString(R.string.volume));
                assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(volume.getCurrentTextColor(), Screens.drawnColour(screen.getWindow().getDecorView().getBackground())) >= 4.5);
                int ok = ((android.graphics.drawable.BitmapDrawable) screen.findViewById(R.id.ir_dpad_v5_confirm_textview).getBackground()).getBitmap().getPixel(0, 0);
                assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(0xFFFFFFFF, ok) >= 4.5); // its d-pad's white OK reads on its picture's ground
                int more = ((android.graphics.drawable.BitmapDrawable) screen.findViewById(R.id.btn_action).getBackground()).getBitmap().getPixel(1, 1);
                assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(0xFFFFFFFF, more) >= 4.5); // the bar's white More reads on its picture's ground
                View numbers = screen.findViewById(R.id.rc_tv_numberpad_v3); // its number page's Back and Exit (ids 10, 12): a finger high, each picture with its word
                for (int id : new int[] {10, 12}) {
                    View func = numbers.findViewById(id);
                    android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) func.getBackground()).getBitmap();
                    boolean word = false;
                    for (int x = 0; x < picture.getWidth(); x++) {
                        word |= Screens.colourDistance(picture.getPixel(x, picture.getHeight() / 2), picture.getPixel(0, 0)) > 300;
                    }
                    assertTrue(id + " " + func.getHeight(), func.getHeight() >= Screens.finger(screen.getResources()) && word);
                }
            }
        }
    }

    /** R4: the air cleaner and water heater panels show their keys, each of which sends its code set's code; More opens the extra keys, rows a finger high. */
    @Test
    public void r4AirCleanerAndWaterHeaterPanels() throws Exception {
        Object[][] panels = {{15, new String[] {"power", "automatic", "wind_speed", "sleep"}, new int[] {R.id.power, R.id.acl_command_auto, R.id.acl_command_wind_speed, R.id.acl_command_sleep, R.id.acl_command_extra}},
            {16, new String[] {"power", "mode", "temperature_down", "temperature_up"}, new int[] {R.id.power, R.id.wh_command_mode, R.id.wh_command_heat_down, R.id.wh_command_heat_up, R.id.wh_command_extra}}};
        for (Object[] panel : panels) {
            String[] keys = (String[]) panel[1];
            org.json.JSONObject codes = new org.json.JSONObject().put("timer", "9000,4500,560,5000");
            for (int k = 0; k < keys.length; k++) {
                codes.put(keys[k], "9000,4500,560," + (1000 + 200 * k));
            }
            RemoteDevice remote = new RemoteDevice("Remote", RemoteDevice.TYPE_C, new MatchRecord(com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKMatchLookup.create()
                    .parseData((Integer) panel[0], codes, 38000, VendorCommon.VENDOR_ID_MI).toJson(), (Integer) panel[0], 10, "Sonora", VendorCommon.VENDOR_ID_MI, "set", "0"));
            DeviceModelManager.getInstance().addDevice(remote);
            DeviceModelManager.openController(RuntimeEnvironment.getApplication(), remote, false);
            Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            ShadowLooper.idleMainLooper(); // the panel's remote loads
            ShadowIrEmitter.reset();
            for (int k = 0; k < ((int[]) panel[2]).length; k++) {
                View key = screen.findViewById(((int[]) panel[2])[k]);
                assertShows(key);
                key.performClick();
                if (k < keys.length) {
                    assertEquals(codes.getString(keys[k]), pulses(ShadowIrEmitter.awaitTransmit(k + 1)));
                }
            }
            assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // More: the extra keys (timer)
            View pad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ShadowLooper.idleMainLooper(); // the pad's window lays out
            View timer = Screens.findText(pad, com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils.translate("timer"));
            assertTrue(timer.getHeight() >= Screens.finger(screen.getResources())); // a row a finger's height
            tap(timer);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a list takes a tap once the press has shown
            assertEquals(codes.getString("timer"), pulses(ShadowIrEmitter.awaitTransmit(keys.length + 1)));
        }
    }

    /**
     * R4, as a user adds remotes: from the launcher's add panel, a fan and a light, each by its brand and its match
     * tree's power key, saved and opened from the launcher's list; every key of their panels sends its code set's
     * code. The mistake: the projector's cell first, whose brand list is left with back (nothing is saved).
     */
    @Test
    public void r4AddFanAndLightFromAddPanel() throws Exception {
        Activity main = launcher();
        List<String> before = storedRemotes(); // the default Mi TV remote, when the start added it
        Screens.findText(main.getWindow().getDecorView(), main.getString(R.string.home_add)).performClick();
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 10)).performClick();
        BrandListActivity wrong = next(main, BrandListActivity.class);
        wrong.onBackPressed();
        assertTrue(wrong.isFinishing() && storedRemotes().equals(before));
        Object[][] types = {{6, "fan_30_a", com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.FanRCActivityV5.class},
            {14, "light_30_a", com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightIRActivity.class}};
        for (Object[] type : types) {
            String set = (String) type[1];
            MatchIRActivityV52 match = matchFirstBrand(main, (Integer) type[0]);
            ShadowIrEmitter.reset();
            match.findViewById(R.id.match_ripple_pad).performClick();
            assertEquals(code(set, "power"), pulses(ShadowIrEmitter.awaitTransmit(1)));
            match.findViewById(R.id.match_yes).performClick();
            EditDeviceActivity edit = next(match, EditDeviceActivity.class);
            await(() -> edit.matchedDevice != null);
            edit.findViewById(R.id.btn_bottom).performClick(); // save
            String name = edit.matchedDevice.name;
            await(() -> listedRemotes(main).contains(name));
            ListView list = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
            Screens.layOut(list);
            View row = Screens.findText(list, name);
            while (row.getId() != R.id.content_group) {
                row = (View) row.getParent();
            }
            row.performClick();
            Activity panel = next(main, ((Class<?>) type[2]).asSubclass(Activity.class));
            await(() -> panel.findViewById(R.id.btn_5).getTag() != null); // the code set's keys are on the slots
            ShadowIrEmitter.reset();
            int[] keys = {R.id.power, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5};
            java.util.Set<String> tapped = new java.util.HashSet<>();
            for (int k = 0; k < keys.length; k++) {
                View key = panel.findViewById(keys[k]);
                assertShows(key);
                key.performClick();
                tapped.add(k == 0 ? "power" : (String) key.getTag());
                assertEquals(code(set, k == 0 ? "power" : (String) key.getTag()), pulses(ShadowIrEmitter.awaitTransmit(k + 1)));
            }
            assertEquals(6, tapped.size()); // the code set's six keys, each on a key of its own
        }
        assertEquals(before.size() + 2, storedRemotes().size());
    }

    /** R4/R1: the add panel's Mi TV box cell, and the TV's Mi brand in the brand list, open the edit screen, which saves the box's remote and opens its panel; its Help opens the page the app carries. */
    @Test
    public void r4MiTvBoxCellSavesBoxRemote() throws Exception {
        Activity main = launcher();
        main.findViewById(R.id.btn_bottom).performClick();
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 10001)).performClick();
        EditDeviceActivity edit = next(main, EditDeviceActivity.class);
        await(() -> edit.matchedDevice != null);
        Screens.layOut(edit.getWindow().getDecorView());
        assertTrue(edit.findViewById(R.id.mitv_wifi_rc_help).getHeight() >= Screens.finger(edit.getResources())); // its Help, a finger high
        edit.findViewById(R.id.mitv_wifi_rc_help).performClick();
        String help = Shadows.shadowOf(edit).getNextStartedActivity().getStringExtra(com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity.URL_KEY);
        edit.getAssets().open(help.substring("file:///android_asset/".length())).close(); // there to show
        edit.findViewById(R.id.btn_bottom).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        assertEquals(1, java.util.Collections.frequency(storedRemotes(), RuntimeEnvironment.getApplication().getString(R.string.ir_device_mitvbox))); // beside the default Mi TV remote, when the start added it
        Activity panel = next(edit, com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.MiLinkRCIRActivityV3.class); // its panel: Power, Home and Menu, each a finger's size, send
        Screens.layOut(panel.getWindow().getDecorView());
        ShadowIrEmitter.reset();
        int[] keys = {R.id.rc_mibox_v3_power_textbuttonwidget, R.id.rc_mibox_v3_home_textbuttonwidget, R.id.rc_mibox_v3_menu_textbuttonwidget};
        for (int k = 0; k < keys.length; k++) {
            View key = ((com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget) panel.findViewById(keys[k])).getIconView();
            assertTrue(Math.min(key.getWidth(), key.getHeight()) >= Screens.finger(panel.getResources()));
            tap(key);
            assertNotNull(ShadowIrEmitter.awaitTransmit(k + 1));
        }
        Screens.first(main.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.btn_left && v.isShown()).performClick(); // with a remote saved, the bar's Add
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 1)).performClick();
        BrandListActivity brands = next(main, BrandListActivity.class);
        await(() -> brands.adapter.getCount() > 0);
        for (int i = 0; i < brands.adapter.getCount(); i++) {
            DKBrandResponse.Brand brand = (DKBrandResponse.Brand) brands.adapter.getItem(i);
            if (brand.brandid == VendorCommon.MI_BRAND_ID) {
                tapBrand(brands, brand.getDisplayName());
                break;
            }
        }
        EditDeviceActivity box = next(brands, EditDeviceActivity.class);
        await(() -> box.matchedDevice != null);
        box.findViewById(R.id.btn_bottom).performClick();
        assertEquals(2, java.util.Collections.frequency(storedRemotes(), RuntimeEnvironment.getApplication().getString(R.string.ir_device_mitvbox)));
    }

    /** R4: a TV box added by brand, its panel switched by its bar's Mode to the touch pad: one slide sends its key once, a held slide repeats it, a tap sends OK. */
    @Test
    public void r4BoxTouchPadSendsOneKeyASlide() throws Exception {
        EditDeviceActivity edit = editMatched(12);
        edit.findViewById(R.id.btn_bottom).performClick();
        Activity panel = next(edit, com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.BoxRCIRActivityV3.class);
        tap(panel.findViewById(R.id.btn_action2)); // Mode: the d-pad or the touch pad
        View gesture = (View) Screens.findText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), panel.getString(R.string.tv_dpad_mode_gesture)).getParent();
        ListView modes = (ListView) gesture.getParent();
        modes.performItemClick(gesture, modes.getPositionForView(gesture), 0);
        View pad = panel.findViewById(R.id.rc_gesture_gesturepad);
        assertShows(pad);
        ShadowIrEmitter.reset();
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 400, 100, 0)); // a slide to the right
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 400, 100, 0));
        assertEquals(code("box_20_a", "right"), pulses(ShadowIrEmitter.awaitTransmit(1)));
        Thread.sleep(200);
        assertEquals(1, ShadowIrEmitter.patterns.size()); // once
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, 400, 0)); // held down
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(code("box_20_a", "down"), pulses(ShadowIrEmitter.awaitTransmit(3))); // again, while held
        String ok = code("box_20_a", "ok");
        tap(pad); // the pad's OK, sent behind the held slide's keys
        await(() -> { synchronized (ShadowIrEmitter.patterns) { return ShadowIrEmitter.patterns.stream().anyMatch(p -> ok.equals(pulses(p))); } });
    }

    /** R4: on a satellite box's panel, the phone's volume keys (on by default) send the box's volume up and down, each as it is. */
    @Test
    public void r4SatelliteBoxTakesThePhonesVolumeKeys() throws Exception {
        EditDeviceActivity edit = editMatched(11);
        edit.findViewById(R.id.btn_bottom).performClick();
        Activity panel = next(edit, com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.SatelliteSTBRCActivityV5.class);
        ShadowLooper.idleMainLooper();
        ShadowIrEmitter.reset();
        int sent = 0;
        for (Object[] press : new Object[][] {{android.view.KeyEvent.KEYCODE_VOLUME_UP, "vol+"}, {android.view.KeyEvent.KEYCODE_VOLUME_DOWN, "vol-"}}) {
            for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                panel.dispatchKeyEvent(new android.view.KeyEvent(action, (Integer) press[0]));
            }
            assertEquals(code("dvbs_20_a", (String) press[1]), pulses(ShadowIrEmitter.awaitTransmit(++sent)));
        }
    }

    /** R4: on a set-top box's page (a TV's box, added by lineup, its page shown first), the phone's volume keys (on by default) send the box's volume up and down; on the TV's page (the TV opened from the list), the TV's. */
    @Test
    public void r4TvAndBoxPagesTakeThePhonesVolumeKeys() throws Exception {
        EditDeviceActivity tvEdit = editMatchedTv();
        Screens.findText(tvEdit.getWindow().getDecorView(), tvEdit.getString(R.string.bind_stb)).performClick();
        Activity boxPanel = next(saveFirstLineupBox(tvEdit), CombinedTvStbActivity.class);
        Activity tvPanel = panelFromList(tvEdit.matchedDevice);
        for (Object[] page : new Object[][] {{boxPanel, "stb_20_a"}, {tvPanel, "tv_10_a"}}) {
            ShadowLooper.idleMainLooper();
            ShadowIrEmitter.reset();
            int sent = 0;
            for (Object[] press : new Object[][] {{android.view.KeyEvent.KEYCODE_VOLUME_UP, "vol+"}, {android.view.KeyEvent.KEYCODE_VOLUME_DOWN, "vol-"}}) {
                for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                    ((Activity) page[0]).dispatchKeyEvent(new android.view.KeyEvent(action, (Integer) press[0]));
                }
                assertEquals(code((String) page[1], (String) press[1]), pulses(ShadowIrEmitter.awaitTransmit(++sent)));
            }
        }
    }

    /** R5: an air conditioner added from the launcher by brand and matching (the brand's match tree) is saved; its panel's power key sends its frame. */
    @Test
    public void r5AddAirConditionerByBrandAndMatch() throws Exception {
        EditDeviceActivity edit = addAcRemote(launcher());
        assertEquals(code("ac_30_1", "on_MA_SA_WA_26C"), pulses(ShadowIrEmitter.awaitTransmit(1)));
        assertTrue(storedRemotes().contains(edit.matchedDevice.name));
        Intent open = Shadows.shadowOf(edit).getNextStartedActivity();
        Activity panel = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        ShadowLooper.idleMainLooper();
        panel.findViewById(R.id.ac_command_power).performClick(); // the AC SDK's panel (vendor mi): its frame for code set 1
        int[] frame = ShadowIrEmitter.awaitTransmit(2);
        int set = 0;
        for (int bit = 0; bit < 8; bit++) {
            set |= (frame[3 + 2 * bit] > 1000 ? 1 : 0) << bit;
        }
        assertEquals(1, set);
    }

    /** The add path of an air conditioner: the brand's first key worked; the edit screen's save button is pressed. */
    static EditDeviceActivity addAcRemote(Activity main) throws Exception {
        MatchIRActivityV52 match = matchFirstBrand(main, 3);
        String tip = ((TextView) match.findViewById(R.id.match_tip)).getText().toString();
        assertTrue(tip, !tip.contains("on_MA_SA_WA_26C")); // the power key's label (key_def.txt), not its code's name
        match.findViewById(R.id.match_ripple_pad).performClick();
        ShadowIrEmitter.awaitTransmit(1);
        match.findViewById(R.id.match_yes).performClick();
        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        await(() -> edit.matchedDevice != null);
        edit.findViewById(R.id.btn_bottom).performClick();
        return edit;
    }

    /** R5: a saved air conditioner (a code-table vendor) opens ACRCActivityV52; power, mode and temperature (its + key, by its spoken name) go out as codes. */
    @Test
    public void r5AirConditionerPanel() throws Exception {
        org.json.JSONObject codes = new org.json.JSONObject().put("off", "9000,4500,560,1690,560");
        for (int t = 16; t <= 30; t++) {
            codes.put("ar" + t, "9000,4500,560," + 100 * t).put("ah" + t, "9000,4500,560," + (5000 + 100 * t)); // cool / heat codes, auto fan
        }
        RemoteDevice ac = new RemoteDevice("AC", RemoteDevice.TYPE_C, new MatchRecord(com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser
                .parseRemoteData(3, codes).toJson(), 3, 10, "Sonora", VendorCommon.VENDOR_ID_CALVIRIO, "ac_30_a", "0"));
        DeviceModelManager.getInstance().addDevice(ac);
        DeviceModelManager.openController(RuntimeEnvironment.getApplication(), ac, false);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityV52.class.getName(), open.getComponent().getClassName());
        Activity panel = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityV52.class, open).setup().get();
        ShadowLooper.idleMainLooper(); // the panel's remote loads
        assertTrue(!panel.findViewById(R.id.weather_view).isShown()); // no weather known: no bare PM2.5 title
        ShadowIrEmitter.reset();
        View up = Screens.first(panel.getWindow().getDecorView(), View.class, v -> "Temp +".contentEquals(String.valueOf(v.getContentDescription()))); // the + key, by its spoken name
        for (View key : new View[] {panel.findViewById(R.id.ac_command_power), panel.findViewById(R.id.ac_command_model), up}) {
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0)); // the keys act on a press
            }
        }
        int[][] want = {{9000, 4500, 560, 1600}, {9000, 4500, 560, 6600}, {9000, 4500, 560, 6700}}; // on: cool 16; mode: heat 16; up: heat 17
        for (int i = 0; i < want.length; i++) {
            int[] sent = ShadowIrEmitter.awaitTransmit(i + 1); // libir sends in carrier cycles: each pulse within one cycle (26 us at 38 kHz)
            for (int p = 0; p < want[i].length; p++) {
                assertTrue(pulses(sent), sent.length == want[i].length && Math.abs(sent[p] - want[i][p]) <= 27);
            }
        }
        assertEquals("17", ((TextView) panel.findViewById(R.id.rc_ac_temp_textview)).getText().toString());
        for (View key : new View[] {panel.findViewById(R.id.ac_command_power), up}) { // off, then + sends heat 18, which turns it on
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
        }
        assertEquals(6800, ShadowIrEmitter.awaitTransmit(5)[3], 27);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ac_degree_view).getVisibility()); // shown on (its degree sign), as sent
    }

    /** R5: a saved air conditioner of the AC SDK's source (1004) opens ACRCActivityKKV52; power, mode and temperature go out as its state frames; its extra keys' rows are a finger high; its timer's Cancel reads Cancel and closes it; with no ad its greyed title reads on its bar. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the title drawn on its bar
    public void r5KkAirConditionerPanel() throws Exception {
        org.json.JSONObject ir = new org.json.JSONObject().put("ac", new org.json.JSONObject().put("kk_type", 2).put("frequency", 38000)
                .put("exts", new org.json.JSONObject().put("1", "0101")
                .put(com.xiaomi.mitv.phone.remotecontroller.ir.remote.AcRemote.ENTRIES_KEY, new org.json.JSONArray().put(new org.json.JSONObject().put("fid", 22).put("fkey", "sleep"))))); // one extra key
        RemoteDevice ac = new RemoteDevice("AC", RemoteDevice.TYPE_C, new MatchRecord(ir, 3, 10, "Sonora", VendorCommon.VENDOR_ID_KK, "kk_42", "0"));
        DeviceModelManager.getInstance().addDevice(ac);
        DeviceModelManager.openController(RuntimeEnvironment.getApplication(), ac, false);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityKKV52.class.getName(), open.getComponent().getClassName());
        Activity panel = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityKKV52.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.reads(((com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity) panel).getTitleView()) >= 4.5); // no ad: the grey title
        ShadowIrEmitter.reset();
        TextView power = panel.findViewById(R.id.ac_command_power); // its word is what a tap does
        assertEquals("Turn on", power.getText().toString());
        org.junit.Assert.assertNotEquals(((TextView) panel.findViewById(R.id.ac_command_sweep_wind)).getText().toString(), // swing on/off
                ((TextView) panel.findViewById(R.id.ac_command_wind_direct)).getText().toString()); // a fixed direction
        List<String> frames = new ArrayList<>();
        for (int key : new int[] {R.id.ac_command_power, R.id.ac_command_model, R.id.ac_command_heat_up}) {
            assertShows(panel.findViewById(key)); // under the display, in the window
            panel.findViewById(key).performClick();
            int[] pattern = ShadowIrEmitter.awaitTransmit(frames.size() + 1);
            StringBuilder bytes = new StringBuilder(); // the frame's bytes: code set, power|mode, temperature (9000/4500 header, 1690 us space = 1)
            for (int b = 0; b < 3; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    value |= (pattern[3 + 16 * b + 2 * bit] > 1000 ? 1 : 0) << bit;
                }
                bytes.append(b == 0 ? "" : ",").append(value);
            }
            frames.add(bytes.toString());
        }
        assertEquals(java.util.Arrays.asList("42,0,26", "42,1,26", "42,1,27"), frames); // on: cool 26; mode: heat; up: 27
        assertEquals("Turn off", power.getText().toString());
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
        assertShows(panel.findViewById(R.id.ac_command_extra));
        panel.findViewById(R.id.ac_command_extra).performClick(); // the extra keys: rows a finger's height
        View extras = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ShadowLooper.idleMainLooper(); // the extra keys' window lays out
        assertTrue(((android.view.ViewGroup) extras.findViewById(R.id.extra_key_list)).getChildAt(0).getHeight() >= Screens.finger(panel.getResources()));
        panel.findViewById(R.id.ac_command_timer).performClick(); // the timer: its Cancel in the app's words (not the phone's 取消), and it closes it
        PopupWindow timer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.findText(timer.getContentView(), panel.getString(R.string.cancel)).performClick();
        assertTrue(!timer.isShowing());
    }

    /** R8: the controller list's edit entry (is_edit, device_model_id) renames a saved remote in "ir_data". */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the place names' real heights
    public void r8RenameSavedRemote() throws Exception {
        RemoteDevice saved = saveMatchedTv().matchedDevice;
        int id = saved.remoteId;
        Activity main = launcher();
        ListView list = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(list);
        ((View) Screens.findText(list, saved.name).getParent().getParent()).performLongClick(); // the row's menu: Edit
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_edit).performClick();
        EditDeviceActivity edit = next(main, EditDeviceActivity.class);
        java.util.function.Function<Integer, TextView> place = name -> { // the place grid's cell of that name
            Screens.layOut(edit.getWindow().getDecorView());
            return Screens.findText(edit.findViewById(R.id.place_grid), edit.getString(name));
        };
        int unpicked = place.apply(R.string.bedroom).getCurrentTextColor();
        assertTrue(((View) place.apply(R.string.bedroom).getParent()).getHeight() >= Screens.finger(edit.getResources())); // the cell, a finger high
        tap(place.apply(R.string.bedroom)); // the room the remote is in: it shows picked, and names the remote
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a list takes a tap once the press has shown
        assertTrue(place.apply(R.string.bedroom).getCurrentTextColor() != unpicked);
        assertTrue(((TextView) edit.findViewById(R.id.edit_name)).getText().toString().contains(edit.getString(R.string.bedroom)));
        ((TextView) edit.findViewById(R.id.edit_name)).setText("Bedroom TV");
        edit.findViewById(R.id.btn_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        assertEquals("Bedroom TV", DeviceModelManager.getInstance().findDeviceById(id).name);
        assertTrue(storedRemotes().contains("Bedroom TV"));
    }

    /** The row of a settings screen with the given title. */
    static View settingsRow(Activity settings, int title) {
        android.view.ViewGroup rows = (android.view.ViewGroup) settings.findViewById(R.id.settings_group);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (settings.getString(title).contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(settings.getString(title));
    }

    /** A saved remote's panel, as a tap on its row in the launcher's list opens it. */
    static Activity panelFromList(RemoteDevice device) throws Exception {
        Activity main = launcher();
        ListView list = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(list);
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) { } // what earlier screens started
        ((View) Screens.findText(list, device.name).getParent().getParent()).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
    }

    /** A saved remote's settings, as its panel (opened from the launcher's list) opens them from its bar. */
    static Activity remoteSettings(RemoteDevice device) throws Exception {
        Activity panel = panelFromList(device);
        panel.findViewById(R.id.btn_action).performClick();
        return next(panel, com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class);
    }

    /**
     * R8, a saved remote's settings: the shortcut row places the remote's home-screen shortcut; the rematch row walks
     * the match screen again and the new match replaces the remote, with its name and creation time; a second
     * rematch's edit screen deletes it (its delete popup, which names it, first cancelled: the harmless mistake). The launcher's list
     * holds what the database holds.
     */
    @Test
    public void r8ShortcutRematchAndDelete() throws Exception {
        Activity main = launcher();
        List<String> before = storedRemotes(); // the default Mi TV remote, when the start added it: stored, not listed
        java.util.function.Supplier<List<String>> mine = () -> {
            List<String> names = storedRemotes();
            names.removeAll(before);
            return names;
        };
        EditDeviceActivity first = editMatchedTv();
        ((TextView) first.findViewById(R.id.edit_name)).setText("Hallway TV");
        first.findViewById(R.id.btn_left).performClick();
        RemoteDevice tv = first.matchedDevice;
        long added = ((MatchRecord) tv.device).getAddTime();
        Activity settings = remoteSettings(tv);
        settingsRow(settings, R.string.create_shortcut).performClick();
        assertTrue(miui.util.ShortcutUtils.isShortCutExist(tv.name));
        android.content.pm.ShortcutInfo pinned = RuntimeEnvironment.getApplication().getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts().get(0); // Android 8 on: asked of the launcher
        assertEquals(tv.name, pinned.getShortLabel().toString());
        assertEquals(tv.remoteId, pinned.getIntent().getIntExtra("controller_id", -1)); // opens this remote
        ListView list = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(list);
        ((View) Screens.findText(list, "Hallway TV").getParent().getParent()).performLongClick(); // the row's menu: Pin to top
        Screens.findText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.sticky_on_top)).performClick();
        try (Cursor c = MyDeviceDbManager.getDatabase().rawQuery("SELECT stickytime FROM mydevice WHERE name = ?", new String[] {"Hallway TV"})) {
            assertTrue(c.moveToNext() && c.getLong(0) > 0); // pinned, and kept
        }
        rematch(settings).findViewById(R.id.btn_right).performClick(); // save: the new match replaces the remote
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Hallway TV"), mine.get());
        assertEquals(mine.get(), listedRemotes(main));
        RemoteDevice hallway = DeviceModelManager.getInstance().getRemoteDevices().stream().filter(d -> "Hallway TV".equals(d.name)).findFirst().get();
        assertEquals(added, ((MatchRecord) hallway.device).getAddTime());
        EditDeviceActivity edit = rematch(remoteSettings(hallway));
        for (int button : new int[] {R.id.btn_cancel, R.id.btn_delete}) {
            edit.findViewById(R.id.btn_left).performClick(); // delete
            View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertTrue(((TextView) popup.findViewById(R.id.delete_sub_title)).getText().toString().contains("Hallway TV")); // it names what it deletes
            popup.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(mine.get(), listedRemotes(main));
        }
        assertTrue(mine.get().isEmpty());
    }

    /** The rematch row of a remote's settings: the match screen's first key worked; the edit screen has the new match. */
    static EditDeviceActivity rematch(Activity settings) throws Exception {
        settingsRow(settings, R.string.rematch).performClick();
        MatchIRActivityV52 match = next(settings, MatchIRActivityV52.class);
        await(() -> match.navigator != null);
        assertNotNull(Screens.findText(match.getWindow().getDecorView(), match.getString(R.string.rematch)));
        match.findViewById(R.id.match_ripple_pad).performClick();
        match.findViewById(R.id.match_yes).performClick();
        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        await(() -> edit.matchedDevice != null);
        assertEquals("Hallway TV", ((TextView) edit.findViewById(R.id.edit_name)).getText().toString()); // the remote's name
        return edit;
    }

    /** R3: the brand list's search row opens the search (BrandSearchActivity), which finds a brand by its name's pinyin; picking it opens the match screen. */
    @Test
    public void r3SearchBrandByName() throws Exception {
        BrandListActivity brands = brandList(launcher(), 1);
        await(() -> brands.adapter.getCount() > 0);
        View bar = Screens.findText(brands.getWindow().getDecorView(), brands.getString(R.string.search)); // its search row, a finger's height
        assertTrue(bar.getHeight() >= Screens.finger(brands.getResources()));
        tap(bar);
        BrandSearchActivity search = next(brands, BrandSearchActivity.class);
        await(() -> search.findViewById(R.id.main_list) != null); // its list shows once the brands have come
        ListView list = ((FlexibleListView) search.findViewById(R.id.main_list)).getListView();
        EditText edit = (EditText) search.findViewById(R.id.edit);
        await(() -> {
            edit.setText("suo"); // the pinyin of the brand name
            return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        Screens.layOut(list);
        TextView first = (TextView) list.findViewById(R.id.item_cnname);
        assertEquals("索诺拉", first.getText().toString());
        list.findViewById(R.id.content_group).performClick();
        Intent match = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(MatchIRActivityV52.class.getName(), match.getComponent().getClassName());
        assertEquals(10, ((RemoteInfo2) match.getSerializableExtra("type_info")).modelId);
        Screens.layOut(search.getWindow().getDecorView());
        View cancel = Screens.findText(search.getWindow().getDecorView(), search.getString(R.string.cancel)); // the typed name's clear, a finger's size
        assertTrue(cancel.getHeight() >= Screens.finger(search.getResources()));
        tap(cancel);
        assertEquals("", edit.getText().toString());
        int barColour = Screens.drawnColour(search.findViewById(R.id.actionbar).getBackground()); // the field's words and Cancel read on the bar, the field beside the back
        for (int colour : new int[] {edit.getCurrentHintTextColor(), edit.getCurrentTextColor(), ((TextView) cancel).getCurrentTextColor()}) {
            assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(android.support.v4.graphics.ColorUtils.compositeColors(colour, barColour), barColour) >= 4.5);
        }
        assertTrue("the hint apart from typed words", Screens.colourDistance(edit.getCurrentHintTextColor(), edit.getCurrentTextColor()) > 50);
        assertTrue(edit.getLeft() >= search.findViewById(R.id.btn_back_icon).getRight());
        tap(search.findViewById(R.id.btn_back_icon)); // the bar's back, beside the search field
        assertTrue(search.isFinishing());
    }

    /** R3: the Mi brand, found by the search, opens the edit screen, which saves the box's remote; its answer closes the search and the brand list, handing on the saved remote (fails before: started from the search's fragment, the answer reached nobody). */
    @Test
    public void r3MiBrandFoundBySearchSavedClosesTheSearch() throws Exception {
        BrandListActivity brands = brandList(launcher(), 1);
        await(() -> brands.adapter.getCount() > 0);
        tap(Screens.findText(brands.getWindow().getDecorView(), brands.getString(R.string.search)));
        BrandSearchActivity search = next(brands, BrandSearchActivity.class);
        await(() -> search.findViewById(R.id.main_list) != null);
        ListView list = ((FlexibleListView) search.findViewById(R.id.main_list)).getListView();
        await(() -> {
            ((EditText) search.findViewById(R.id.edit)).setText("you");
            return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        Screens.layOut(list);
        list.findViewById(R.id.content_group).performClick();
        EditDeviceActivity box = next(search, EditDeviceActivity.class);
        await(() -> box.matchedDevice != null);
        box.findViewById(R.id.btn_bottom).performClick();
        assertTrue(storedRemotes().contains(search.getString(R.string.ir_device_mitvbox)));
        Shadows.shadowOf(search).receiveResult(box.getIntent(), Shadows.shadowOf(box).getResultCode(), Shadows.shadowOf(box).getResultIntent());
        assertTrue(search.isFinishing());
        Shadows.shadowOf(brands).receiveResult(search.getIntent(), Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        assertTrue(brands.isFinishing());
        assertEquals(box.matchedDevice.remoteId, Shadows.shadowOf(brands).getResultIntent().getIntExtra("deviceId", -1));
    }

    /**
     * R3: with the code server down the brand list shows its retry (a finger's size, with its word) over the empty list;
     * once the server is up, a tap on Click to retry loads the brands, whose names read on the page.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void r3BrandListRetryOnceServerIsUp() throws Exception {
        Activity main = launcher();
        Screens.findText(main.getWindow().getDecorView(), main.getString(R.string.home_add)).performClick();
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 1)).performClick();
        server.stop(); // the setting points at it, down once the add panel had its types
        BrandListActivity brands = next(main, BrandListActivity.class);
        View window = brands.getWindow().getDecorView();
        View retry = shownRetry(brands);
        View icon = Screens.first(brands.mLoadingView, android.widget.ImageView.class, View::isShown);
        assertTrue(icon.getHeight() >= Screens.finger(brands.getResources()) && icon.getWidth() >= icon.getHeight());
        server = IrCodeServer.start();
        ServerConfig.setServer(server.baseUrl()); // the server is up
        tap(retry);
        await(() -> brands.adapter.getCount() > 0);
        Object[] letters = brands.adapter.getSections(); // the letter strip beside the list: a touch on the last brand's letter brings its row
        View strip = brands.findViewById(R.id.listview_indexer);
        Screens.layOut(window);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        float y = at[1] + strip.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letters[letters.length - 1].toString()) + 0.5f) / 27;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + strip.getWidth() / 2f, y, 0));
        }
        ListView rows = ((FlexibleListView) brands.findViewById(R.id.ir_brand_listview)).getListView();
        Screens.layOut(window);
        assertEquals(rows.getHeaderViewsCount() + brands.adapter.getPositionForSection(letters.length - 1), rows.getSelectedItemPosition());
        tapBrand(brands, "索诺拉");
        assertEquals(MatchIRActivityV52.class.getName(), Shadows.shadowOf(brands).getNextStartedActivity().getComponent().getClassName());
        TextView name = Screens.findText(((FlexibleListView) brands.findViewById(R.id.ir_brand_listview)).getListView(), "索诺拉"); // the brand's name reads on the page
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(name.getCurrentTextColor(), Screens.drawnColour(window.getBackground())) >= 4.5);
    }

    /**
     * R3: on a phone, the edit screen's model row (a tap on its label) opens InputModelNameActivity; a typed part of a
     * model name shows the code server's hints; a model name typed in the bar's shown field is saved by the bar's shown
     * save: sent to the code server (model/save) and shown on the edit screen's model row.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void r3SearchModelByName() throws Exception {
        EditDeviceActivity edit = editMatchedTv();
        Screens.layOut(edit.getWindow().getDecorView());
        tap(Screens.findText(edit.getWindow().getDecorView(), edit.getString(R.string.model_name)));
        InputModelNameActivity input = next(edit, InputModelNameActivity.class);
        assertEquals(input.getString(R.string.back), input.findViewById(R.id.back).getContentDescription()); // its back spoken, as every back
        EditText field = Screens.first(input.getWindow().getDecorView(), EditText.class, shown -> shown.isShown() && shown.getWidth() > 0);
        field.setText("x");
        Screens.layOut(input.getWindow().getDecorView());
        android.widget.ImageView clear = input.findViewById(R.id.edit_cancel); // the field's clear: Clear on its picture, shown whole, and named so
        assertTrue(Screens.readsOnItsPicture(clear) + " " + clear.getWidth() + " " + clear.getContentDescription(), Screens.readsOnItsPicture(clear) >= 4.5
                && clear.getWidth() - clear.getPaddingLeft() - clear.getPaddingRight() >= clear.getDrawable().getIntrinsicWidth() && "Clear".contentEquals(clear.getContentDescription()));
        tap(clear);
        assertEquals("", field.getText().toString());
        field.setText("s-5");
        ListView hints = input.findViewById(R.id.search_hint_listview);
        await(() -> hints.getAdapter() != null && hints.getAdapter().getCount() > 0);
        Screens.layOut(hints);
        assertEquals(1, hints.getAdapter().getCount());
        assertEquals("Sonora S-55", ((TextView) hints.getChildAt(0).findViewById(R.id.keyword)).getText().toString());
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/model/search") && r.contains("keywords=s-5")));
        field.setText("Sonora S-55");
        View save = Screens.findText(input.getWindow().getDecorView(), input.getString(R.string.save));
        assertTrue("no save shown", save != null && save.getWidth() > 0 && save.getHeight() > 0);
        save.performClick();
        assertTrue(input.isFinishing());
        await(() -> server.received().stream().anyMatch(r -> r.contains("/controller/model/save") && r.contains("S-55") && r.contains("match=tv_10_a")));
        Shadows.shadowOf(edit).receiveResult(input.getIntent(), Shadows.shadowOf(input).getResultCode(), Shadows.shadowOf(input).getResultIntent());
        assertEquals("Sonora S-55", ((TextView) edit.findViewById(R.id.save_model_name)).getText().toString());
    }

    /**
     * R10: a match that no candidate key passes opens UnknownDeviceActivity; the model typed there (its field hints
     * Model name) is sent to the code server as feedback (feedback/1), then the done screen opens.
     */
    @Test
    public void r10UnknownDeviceFeedback() throws Exception {
        MatchIRActivityV52 match = matchFirstBrand(1);
        for (int i = 0; i < 50 && Shadows.shadowOf(match).peekNextStartedActivity() == null; i++) {
            match.findViewById(R.id.match_no).performClick();
        }
        UnknownDeviceActivity unknown = next(match, UnknownDeviceActivity.class);
        assertEquals("索诺拉", ((TextView) unknown.findViewById(R.id.device_brand)).getText().toString()); // the brand tapped
        assertEquals(unknown.getString(R.string.model_name), String.valueOf(((EditText) unknown.findViewById(R.id.edit_model)).getHint()));
        ((EditText) unknown.findViewById(R.id.edit_model)).setText("X100");
        Screens.findText(unknown.getWindow().getDecorView(), unknown.getString(R.string.confirm)).performClick();
        await(unknown::isFinishing);
        assertEquals(CommitDoneActivity.class.getName(), Shadows.shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/feedback/1") && r.contains("X100")));
    }

    /**
     * R10: a saved remote's issue feedback (its settings' row) sends the description typed (its field hints which keys) above the shown send
     * button; the feedback row of the settings opens the feedback screen, whose shown button opens the QQ group's link.
     */
    @Test
    public void r10FeedbackScreensSend() throws Exception {
        Activity settings = remoteSettings(saveMatchedTv().matchedDevice);
        settingsRow(settings, R.string.feedback_keys).performClick();
        IssueFeedbackActivity issue = next(settings, IssueFeedbackActivity.class);
        EditText description = issue.findViewById(R.id.feedback_desc);
        assertEquals(issue.getString(R.string.feedback_keys_tips), String.valueOf(description.getHint())); // the field says what to write
        description.setText("No sound");
        View send = Screens.findText(issue.findViewById(android.R.id.content), issue.getString(R.string.confirm));
        assertTrue(send.getTop() >= description.getBottom());
        send.performClick();
        assertTrue(issue.isFinishing());
        assertTrue(com.xiaomi.mistatistic.sdk.f.events.stream().anyMatch(e -> e.startsWith("user/feedback") && e.contains("description=No sound")));
        settingRow(R.string.feedback).performClick();
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.findText(feedback.findViewById(android.R.id.content), feedback.getString(R.string.feedback)).performClick();
        assertTrue(Shadows.shadowOf(feedback).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://"));
    }

    /** R2 in India: the add panel's Set-top box asks no place (the places are the mainland's): the lineups list at once, and the first is saved. */
    @Test
    @Config(qualifiers = "en-rIN")
    public void r2SetTopBoxInIndiaAsksNoPlace() throws Exception {
        Activity main = launcher();
        main.findViewById(R.id.btn_bottom).performClick();
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 2)).performClick();
        EditDeviceActivity box = saveFirstLineupBox(main);
        assertTrue(storedRemotes().contains(box.matchedDevice.name));
    }

    /** R2 in India on mobile data: the local IR library, as the server, asks no place outside the mainland: a lineup is saved, and its panel sends the code set's power key. */
    @Test
    @Config(qualifiers = "en-rIN")
    public void r2SetTopBoxInIndiaOnMobileData() throws Exception {
        onMobileData();
        Activity main = launcher();
        main.findViewById(R.id.btn_bottom).performClick();
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 2)).performClick();
        EditDeviceActivity box = saveFirstLineupBox(main);
        assertTrue(storedRemotes().contains(box.matchedDevice.name));
        powerSends(box, R.id.stb_power, "stb_20_a");
    }

    /**
     * R2: a set-top box by location, from the add panel: with no location the city row and the failure prompt show
     * (a tap on its locate button fails again); the city the picker returns loads its lineups (stb/lineup/match/1);
     * one is picked, and its remote keeps the lineup and is named by it; the guide tab then lists that lineup's channels.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows' text measured with its font
    public void r2SetTopBoxByLineup() throws Exception {
        standin.epg.EpgServer guide = standin.epg.EpgServer.start(); // the one host the CN app reaches: the guide's, which passes on the code server's paths
        ServerConfig.setServer(guide.url());
        Activity main = launcher();
        main.findViewById(R.id.btn_bottom).performClick();
        deviceTypeCell(DeviceInfoFactory.getDeviceName(main, 2)).performClick();
        LineupSelectActivity lineups = next(main, LineupSelectActivity.class);
        ShadowLooper.idleMainLooper();
        android.graphics.Bitmap settings = ((android.graphics.drawable.BitmapDrawable) lineups.findViewById(R.id.btn_action).getBackground()).getBitmap();
        for (int y = 0; y < settings.getHeight(); y++) { // the bar's location settings: its picture's word whole, clear of its right side
            assertEquals(settings.getPixel(0, 0), settings.getPixel(settings.getWidth() - 1, y));
        }
        assertEquals(View.VISIBLE, lineups.findViewById(R.id.city_group).getVisibility());
        View locate = lineups.findViewById(R.id.btn_location);
        assertShows(locate);
        assertTrue(locate.getHeight() >= Screens.finger(lineups.getResources())); // a finger's height
        tap(locate); // the harmless mistake: locate again, with no location
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lineups.findViewById(R.id.fail_group).getVisibility());
        lineups.findViewById(R.id.city_group).performClick();
        Intent picker = Shadows.shadowOf(lineups).peekNextStartedActivity();
        CitySelectActivity provinces = next(lineups, CitySelectActivity.class); // its provinces come from the live_area.sql asset
        ListView rows = ((FlexibleListView) provinces.findViewById(R.id.city_listview)).getListView();
        Screens.layOut(rows);
        View province = (View) Screens.findText(rows, "北京").getParent();
        assertTrue(province.getHeight() >= Screens.finger(provinces.getResources())); // a finger's height
        province.performClick(); // the code server's cities (city/1) open the name list
        await(() -> Shadows.shadowOf(provinces).peekNextStartedActivity() != null);
        Intent names = Shadows.shadowOf(provinces).getNextStartedActivity();
        Activity cities = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.NameListActivityEx.class, names).setup().get();
        ListView cityRows = (ListView) Screens.first(cities.getWindow().getDecorView(), ListView.class, v -> true);
        Screens.layOut(cityRows);
        cityRows.performItemClick(cityRows.getChildAt(0), 0, 0);
        Shadows.shadowOf(provinces).receiveResult(names, Activity.RESULT_OK, Shadows.shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        Shadows.shadowOf(lineups).receiveResult(picker, Activity.RESULT_OK, Shadows.shadowOf(provinces).getResultIntent());
        ListView list = ((FlexibleListView) lineups.findViewById(R.id.ir_brand_listview)).getListView();
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Screens.layOut(list);
        assertEquals("北京歌华有线", ((TextView) list.findViewById(R.id.item_name)).getText().toString());
        list.findViewById(R.id.content_group).performClick();
        Intent next = Shadows.shadowOf(lineups).getNextStartedActivity(); // one code set: straight to the edit screen
        assertEquals(EditDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("stb_20_a", ((RemoteInfo2) next.getSerializableExtra("type_info")).matchId);
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, next).setup().get();
        await(() -> edit.matchedDevice != null);
        assertEquals("1001", ((MatchRecord) edit.matchedDevice.device).getLineupId()); // the remote keeps its lineup
        assertEquals("北京歌华有线 " + DeviceInfoFactory.getDeviceName(edit, 2), ((TextView) edit.findViewById(R.id.edit_name)).getText().toString());
        assertNotNull(Screens.findText(edit.getWindow().getDecorView(), "HD set-top box")); // the box's HD switch row shows its word
        View hd = edit.findViewById(R.id.hdstb_switch_imageview); // its switch, a plain green or grey square, says its state when spoken
        assertEquals("Off", String.valueOf(hd.getContentDescription()));
        edit.findViewById(R.id.item_hdstb).performClick();
        assertEquals("On", String.valueOf(hd.getContentDescription()));
        edit.findViewById(R.id.btn_bottom).performClick(); // saved, with the lineup's code set
        assertTrue(storedRemotes().contains(edit.matchedDevice.name));
        assertTrue(MyDeviceDbManager.queryAll(MyDeviceDbManager.getDatabase()).stream().anyMatch(d -> d.name.equals(edit.matchedDevice.name) && ((MatchRecord) d.device).isHdStb())); // HD kept for the next start
        int page = Screens.drawnColour(lineups.getWindow().getDecorView().getBackground()); // the lineup's name reads on its page
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) list.findViewById(R.id.item_name)).getCurrentTextColor(), page) >= 4.5);
        Activity home = launcher(); // the guide tab, next start, lists the channels of the box's lineup
        home.findViewById(R.id.tab_epg).performClick();
        await(() -> Screens.findText(home.getWindow().getDecorView(), "CCTV-1") != null);
        guide.stop();
    }

    /** R2: a box saved with a lineup, from a TV's edit screen; its Add set-top box again lists the lineups, the box's own marked with a tick and a readable word. */
    @Test
    public void r2LineupListMarksTheCurrentLineup() throws Exception {
        EditDeviceActivity tvEdit = editMatchedTv();
        Screens.findText(tvEdit.getWindow().getDecorView(), tvEdit.getString(R.string.bind_stb)).performClick();
        saveFirstLineupBox(tvEdit);
        Screens.findText(tvEdit.getWindow().getDecorView(), tvEdit.getString(R.string.bind_stb)).performClick();
        LineupSelectActivity lineups = next(tvEdit, LineupSelectActivity.class);
        ListView list = ((FlexibleListView) lineups.findViewById(R.id.ir_brand_listview)).getListView();
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Screens.layOut(list);
        android.widget.ImageView mark = (android.widget.ImageView) list.findViewById(R.id.icon_mark);
        assertShows(mark);
        assertTrue(mark.getDrawable() != null && mark.getDrawable().getIntrinsicWidth() > 0);
        TextView tip = (TextView) list.findViewById(R.id.bind_tips);
        assertShows(tip);
        assertTrue(tip.getText().length() > 0 && Screens.reads(tip) >= 4.5);
    }

    /**
     * R7: the remotes list's rooms button (on the IR remotes' header) opens the rooms; their select button opens the
     * remote picker; the saved remotes ticked there (a TV, an AC, a set-top box) are listed in the room with their keys,
     * and a tap on each power key sends that remote's power code (the AC's: the frame its own panel sends). The picker, opened again from the room's settings,
     * closes by its edit bar's back.
     */
    @Test
    public void r7RoomListsPickedRemote() throws Exception {
        EditDeviceActivity tvEdit = editMatchedTv(); // its Add set-top box saves the TV and lists the lineups
        Screens.findText(tvEdit.getWindow().getDecorView(), tvEdit.getString(R.string.bind_stb)).performClick();
        RemoteDevice tv = tvEdit.matchedDevice;
        EditDeviceActivity box = saveFirstLineupBox(tvEdit);
        Activity main = launcher();
        RemoteDevice ac = addAcRemote(main).matchedDevice;
        ListView remotes = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(remotes);
        float finger = Screens.finger(main.getResources());
        View roomsButton = Screens.findText(remotes, main.getString(R.string.my_room));
        assertTrue(roomsButton.getHeight() >= finger);
        tap(roomsButton);
        org.robolectric.android.controller.ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        View tip = room.get().findViewById(R.id.add_view_tip); // the empty room's Add new control, a finger's height
        assertShows(tip);
        assertTrue(tip.getHeight() >= finger);
        tap(tip);
        ControllerSelectActivity select = next(room.get(), ControllerSelectActivity.class);
        ListView list = ((FlexibleListView) select.findViewById(R.id.ir_controller_view)).getListView();
        Screens.layOut(list);
        java.util.function.IntUnaryOperator tick = i -> { // the middle of the row's tick box, as shown
            Screens.layOut(list);
            return shownColour((android.widget.ImageView) list.getChildAt(i).findViewById(R.id.checkbox));
        };
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(android.support.compat.R.id.title);
            if (title != null && (tv.name.contentEquals(title.getText()) || ac.name.contentEquals(title.getText()) || box.matchedDevice.name.contentEquals(title.getText()))) {
                int unticked = tick.applyAsInt(i);
                row.findViewById(R.id.content_group).performClick();
                int ticked = tick.applyAsInt(i); // ticked and unticked tell apart at a glance
                assertTrue(Screens.colourDistance(ticked, unticked) > 150);
            }
        }
        select.findViewById(R.id.btn_done).performClick();
        assertTrue(select.isFinishing());
        room.get().findViewById(R.id.btn_action).performClick(); // the room's settings (entry 3): its select row opens the picker again
        Intent settings = Shadows.shadowOf(room.get()).getNextStartedActivity();
        Activity roomSettings = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class, settings).setup().get();
        settingsRow(roomSettings, R.string.select_controller).performClick();
        assertTrue(roomSettings.isFinishing());
        Shadows.shadowOf(room.get()).receiveResult(settings, Shadows.shadowOf(roomSettings).getResultCode(), null);
        ControllerSelectActivity again = next(room.get(), ControllerSelectActivity.class);
        Screens.layOut(again.getWindow().getDecorView());
        tap(Screens.findText(again.getWindow().getDecorView(), again.getString(R.string.back))); // the edit bar's back
        assertTrue(again.isFinishing());
        room.pause().resume();
        android.support.v7.widget.RecyclerView rooms = (android.support.v7.widget.RecyclerView) room.get().findViewById(R.id.ir_controller_recycler_view);
        assertEquals(View.VISIBLE, rooms.getVisibility());
        Screens.layOut(rooms);
        assertNotNull(Screens.findText(rooms, tv.name));
        assertNotNull(Screens.findText(rooms, ac.name));
        ShadowIrEmitter.reset();
        View pad = roomPad(rooms, tv.name);
        for (int key : new int[] {R.id.key_power, R.id.key_input, R.id.key_volume_up, R.id.key_volume_down, R.id.key_channel_up, R.id.key_channel_down}) {
            assertShows(pad.findViewById(key));
        }
        tap(pad.findViewById(R.id.key_power));
        assertEquals(code("tv_10_a", "power"), pulses(ShadowIrEmitter.awaitTransmit(1)));
        pad = roomPad(rooms, ac.name);
        for (int key : new int[] {R.id.ac_power, R.id.ac_mode, R.id.ac_speed, R.id.ac_sweep, R.id.ac_temp_up, R.id.ac_temp_down}) {
            assertShows(pad.findViewById(key));
        }
        tap(pad.findViewById(R.id.ac_power));
        int[] roomPower = ShadowIrEmitter.awaitTransmit(2);
        Screens.layOut(remotes);
        ((View) Screens.findText(remotes, ac.name).getParent().getParent()).performClick(); // the AC's own panel, from the remotes list
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        Activity acPanel = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        ShadowLooper.idleMainLooper();
        assertShows(acPanel.findViewById(R.id.ac_command_power));
        tap(acPanel.findViewById(R.id.ac_command_power)); // off (the room's power turned it on), then on again: the room's frame
        tap(acPanel.findViewById(R.id.ac_command_power));
        assertArrayEquals(roomPower, ShadowIrEmitter.awaitTransmit(4));
        pad = roomPad(rooms, box.matchedDevice.name);
        for (int key : new int[] {R.id.key_power, R.id.key_channel_list, R.id.key_volume_up, R.id.key_volume_down, R.id.key_channel_up, R.id.key_channel_down}) {
            assertShows(pad.findViewById(key));
        }
        tap(pad.findViewById(R.id.key_power));
        assertEquals(code("stb_20_a", "power"), pulses(ShadowIrEmitter.awaitTransmit(5)));
    }

    /** The room's pad of the named remote, scrolled to as a user scrolls the room (each remote: its name's row, then its pad's). */
    static View roomPad(android.support.v7.widget.RecyclerView rooms, String name) {
        int group = 0;
        while (!name.equals(DeviceModelManager.getInstance().rooms.get(group).name)) {
            group++;
        }
        rooms.scrollToPosition(2 * group + 1);
        Screens.layOut(rooms.getRootView());
        return rooms.findViewHolderForAdapterPosition(2 * group + 1).itemView;
    }

    /** The row of the settings screen (the user tab's settings entry, "entry" 0) with the given title. */
    static com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem settingRow(int title) throws Exception {
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) launcher();
        main.findViewById(R.id.tab_user).performClick();
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_user)).getView().findViewWithTag(5).performClick(); // Me's Settings
        android.view.ViewGroup rows = (android.view.ViewGroup) next(main, com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class).findViewById(R.id.settings_group);
        String name = RuntimeEnvironment.getApplication().getString(title);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText())) {
                return (com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem) rows.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * R9: vibration, lock screen and OK-after-number turned off on the settings screen stay off and reach the code that uses
     * them; the network diagnosis offers no report before a run, and its start asks the code server; with the server down,
     * its failure offers Send report, which posts the probe's status.
     */
    @Test
    public void r9SettingsStoredAndUsed() throws Exception {
        int[] switches = {R.string.key_press_vibrate, R.string.show_remote_when_lock_screen, R.string.append_ok_key_after_num};
        java.util.function.ToIntFunction<View> colour = row -> { // how far the middle of the row's switch is from a grey
            int c = shownColour((android.widget.ImageView) row.findViewById(R.id.item_switch));
            int[] rgb = {android.graphics.Color.red(c), android.graphics.Color.green(c), android.graphics.Color.blue(c)};
            return java.util.Arrays.stream(rgb).max().getAsInt() - java.util.Arrays.stream(rgb).min().getAsInt();
        };
        for (int title : switches) {
            assertTrue(settingRow(title).switchOn);
            assertTrue(colour.applyAsInt(settingRow(title)) > 80); // on: coloured
            settingRow(title).performClick();
            assertTrue(!settingRow(title).switchOn); // read back by a new settings screen
            assertTrue(colour.applyAsInt(settingRow(title)) < 30); // off: grey
        }
        Activity panel = next(saveMatchedTv(), CombinedTvStbActivity.class); // the saved TV's panel
        ShadowLooper.idleMainLooper();
        ShadowIrEmitter.reset();
        DeviceModelManager.getInstance().sendChannelNumber(1, ""); // the code set has no digits; OK would follow them
        panel.findViewById(R.id.btn_power).performClick();
        ShadowIrEmitter.awaitTransmit(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowIrEmitter.patterns.size()); // the power key, and no OK before it
        android.os.Vibrator vibrator = (android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(!Shadows.shadowOf(vibrator).isVibrating()); // no key vibrated
        settingRow(R.string.key_press_vibrate).performClick(); // on again: a key vibrates, which a phone allows only an app that asks for VIBRATE
        panel.findViewById(R.id.btn_power).performClick();
        assertTrue(Shadows.shadowOf(vibrator).isVibrating() && Screens.asked(android.Manifest.permission.VIBRATE));
        Activity main = launcher();
        ListView remotes = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(remotes);
        tap(Screens.findText(remotes, main.getString(R.string.my_room)));
        Activity room = next(main, RoomActivity.class); // the panels show over the lock screen only when asked
        assertEquals(0, room.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Intent box = new Intent(RuntimeEnvironment.getApplication(), com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class)
                .putExtra("entry", 2); // a Wi-Fi box remote's settings (MiWifiRCActivity): its help row opens the network diagnosis
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                "5f2c9a0d81e3b7c4"); // the phone's id, which every phone has (Robolectric's has none)
        Activity boxSettings = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50.class, box).setup().get();
        settingsRow(boxSettings, R.string.help).performClick();
        NetWorkDiagnosisActivity diagnosis = next(boxSettings, NetWorkDiagnosisActivity.class);
        assertTrue(!diagnosis.findViewById(R.id.report_button).isShown()); // no report before a run
        tap(Screens.findText(diagnosis.getWindow().getDecorView(), diagnosis.getString(R.string.start_diagnosis)));
        await(() -> diagnosis.getString(R.string.repeat_diagnosis).contentEquals(diagnosis.goButton.getText())); // the code server answered
        server.stop(); // the code server down: a failed probe tells so and offers its report
        tap(diagnosis.goButton);
        View report = diagnosis.findViewById(R.id.report_button);
        await(report::isShown);
        assertShows(report);
        assertEquals(diagnosis.getString(R.string.send_diagnosis_report), ((TextView) report).getText().toString());
        assertEquals(diagnosis.getString(R.string.data_request_error), ((TextView) diagnosis.findViewById(R.id.network_diagnosis_intro_textview)).getText().toString());
        server = IrCodeServer.start(); // up again, the report reaches it
        ServerConfig.setServer(server.baseUrl());
        tap(report);
        await(() -> server.received().stream().anyMatch(r -> r.contains("connection/report/1") && r.contains("\"status\":\"RESULT_ERROR\"")));
    }

    /**
     * R6: a saved remote's settings (entry 1) share row opens ShareRCActivity, which asks for the location that shows
     * the Wi-Fi's id, and whose QR code carries the remote's link; its share action uploads it on the Wi-Fi; a check_shared_devices push (M6) has BackgroundService look it up at the phone's
     * position and notify it; on the same Wi-Fi, ShareRCListActivity (the add panel's entry) lists it (its rating
     * counts named Good and Bad), and a tap adds it as a received (type 107) remote with its codes.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi", shadows = ShadowJobs.class)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the type tabs' real widths
    public void r6ShareRemoteAndReceive() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setBSSID("02:00:00:00:00:00"); // the Wi-Fi's id, hidden from an app not allowed the phone's location (Android 8.1 on)
        Shadows.shadowOf(wifi).setSSID("Home");
        Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertTrue(Screens.asked(android.Manifest.permission.ACCESS_WIFI_STATE)); // which a phone asks of an app that reads its Wi-Fi
        RemoteDevice tv = saveMatchedTv().matchedDevice;
        ShareRCActivity share = shareScreen(tv);
        Shadows.shadowOf(wifi).setBSSID("0a:00:27:00:00:01");
        Screens.allow(share, Shadows.shadowOf(share).getLastRequestedPermission()); // the share screen asks for it; allowed, the Wi-Fi's id shows
        tap(share.findViewById(R.id.option_level_private)); // On my Wi-Fi
        int marked = 0; // the share level picked shows its mark
        for (int option : new int[] {R.id.option_level_private, R.id.option_level_public}) {
            android.widget.ImageView mark = share.findViewById(option).findViewById(R.id.option_selector);
            marked += mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null ? 1 : 0;
        }
        assertEquals(1, marked);
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) share.findViewById(R.id.qrcode_view)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(link, link.startsWith(ShareRCActivity.SHARE_URI + "?v=1&si=") && java.net.URLDecoder.decode(link, "utf-8").contains("\"tv_10_a\""));
        tap(Screens.findText(share.getWindow().getDecorView(), app.getString(R.string.confirm))); // the action bar's share action
        await(share::isFinishing);

        allowLocation();
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        Shadows.shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
        app.sendBroadcast(new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra("type", "pass_through")
                .putExtra("content", "{\"action\":\"check_shared_devices\",\"isForce\":true,\"maxDelay\":1}")); // M6: the push checks for shared remotes
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) { // Android 8 on refuses a service start from the background
            assertTrue(started.getComponent() == null || !com.xiaomi.mitv.phone.remotecontroller.push.BackgroundService.class.getName().equals(started.getComponent().getClassName()));
        }
        android.app.job.JobInfo job = ((android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0); // the work is enqueued to the job scheduler
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(job.getService(), 0).permission); // which refuses a service without it
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.push.BackgroundService.class.getName(), job.getService().getClassName());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Robolectric.buildService(com.xiaomi.mitv.phone.remotecontroller.push.BackgroundService.class).create().get(), "onHandleWork",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, ShadowJobs.work.remove(0).getIntent())); // run as the scheduler runs it
        org.robolectric.shadows.ShadowNotificationManager notifications = Shadows.shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        await(() -> notifications.size() == 1);
        assertEquals(app.getString(R.string.notification_found_shared_remote_title, tv.name), notifications.getAllNotifications().get(0).extras.getString("android.title"));
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/share/query") && r.contains("latitude=39.9") && r.contains("devid=0")));
        ListView list = receivedList(Robolectric.buildActivity(ShareRCListActivity.class).setup().get());
        assertEquals(tv.name, ((TextView) list.findViewById(android.support.compat.R.id.title)).getText().toString());
        assertTrue(((TextView) list.findViewById(R.id.good_count)).getText().toString().contains(app.getString(R.string.share_rating_good))); // what each count counts
        assertTrue(((TextView) list.findViewById(R.id.bad_count)).getText().toString().contains(app.getString(R.string.share_rating_bad)));
        list.findViewById(R.id.content_group).performClick();
        await(() -> DeviceModelManager.getInstance().getRemoteDevices().stream().anyMatch(d -> d.type == 107));
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/share/query") && r.contains("0a%3A00%3A27")));
        android.view.ViewGroup tabs = list.getRootView().findViewById(R.id.rc_type_contentview); // the type tabs (All, TV), each a finger wide
        Screens.layOut(tabs.getRootView());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertTrue(((TextView) tabs.getChildAt(i)).getText() + " " + tabs.getChildAt(i).getWidth(), tabs.getChildAt(i).getWidth() >= Screens.finger(tabs.getResources()));
        }
    }

    /** The user allows the app's location in the phone's settings, which offer only a permission the app's manifest asks for. */
    static void allowLocation() throws Exception {
        assertTrue(Screens.asked(android.Manifest.permission.ACCESS_FINE_LOCATION));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The list of remotes shared nearby (ShareRCListActivity), laid out once its first row has come. */
    static ListView receivedList(ShareRCListActivity received) throws InterruptedException {
        await(() -> received.getTypeGroup(0) != null);
        ListView list = ((FlexibleListView) received.findViewById(R.id.ir_sharerc_listview)).getListView();
        await(() -> {
            Screens.layOut(list);
            return list.findViewById(R.id.content_group) != null;
        });
        return list;
    }

    /** The share screen (ShareRCActivity) that the remote's settings (entry 1) open from their share row. */
    static ShareRCActivity shareScreen(RemoteDevice remote) throws Exception {
        Activity settings = remoteSettings(remote);
        settingsRow(settings, R.string.share).performClick();
        return next(settings, ShareRCActivity.class);
    }

    /** The shares that the code server offers a phone on the Wi-Fi 0a:00:27:00:00:01, any device type. */
    org.json.JSONArray sharesOnWifi() throws Exception {
        return new org.json.JSONObject(new String(new java.net.URL(server.baseUrl()
                + "/controller/share/query?bssid=0a%3A00%3A27%3A00%3A00%3A01&devid=0").openStream().readAllBytes(), "UTF-8")).getJSONArray("data");
    }

    /**
     * R6: a shared remote's share screen offers Stop sharing: tapped, the share is withdrawn (share/delete), so phones on
     * that Wi-Fi are no longer offered it, and the remote stays on the phone.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void r6StopSharingKeepsTheRemote() throws Exception {
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setBSSID("0a:00:27:00:00:01");
        Shadows.shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        RemoteDevice tv = saveMatchedTv().matchedDevice;
        ShareRCActivity share = shareScreen(tv);
        tap(Screens.findText(share.getWindow().getDecorView(), share.getString(R.string.confirm)));
        await(share::isFinishing);
        assertEquals(1, sharesOnWifi().length());
        ShareRCActivity again = shareScreen(tv);
        Screens.layOut(again.getWindow().getDecorView());
        tap(Screens.findText(again.getWindow().getDecorView(), again.getString(R.string.share_cancel_done))); // the share screen's Stop sharing
        assertTrue(again.isFinishing());
        await(() -> server.received().stream().anyMatch(r -> r.contains("/controller/share/delete")));
        assertEquals(0, sharesOnWifi().length()); // withdrawn
        assertTrue(storedRemotes().contains(tv.name)); // kept, and listed
        assertEquals(java.util.Arrays.asList(tv.name), listedRemotes(launcher()));
    }

    /**
     * R6: with the phone's position known, the share screen's location button (Choose your location) lists the
     * addresses the phone's geocoder names there; the one tapped shows in the address field and goes with the share,
     * at the level shown (Nearby: the Wi-Fi's id unknown).
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void r6ShareAtAPickedAddress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        allowLocation();
        Shadows.shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER,
                new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER));
        android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
        place.setAddressLine(0, "2 Zhengyi Road, Dongcheng, Beijing");
        ShadowPlaces.near.add(place);
        ShareRCActivity share = shareScreen(saveMatchedTv().matchedDevice);
        ShadowLooper.idleMainLooper();
        tap(Screens.first(share.getWindow().getDecorView(), View.class, v -> app.getString(R.string.choose_address_title).equals(v.getContentDescription())));
        com.xiaomi.mitv.phone.remotecontroller.common.activity.AddressListActivity places = next(share, com.xiaomi.mitv.phone.remotecontroller.common.activity.AddressListActivity.class);
        ListView rows = ((FlexibleListView) places.findViewById(R.id.address_listview)).getListView();
        await(() -> {
            Screens.layOut(rows);
            return Screens.findText(rows, "2 Zhengyi Road, Dongcheng, Beijing") != null;
        });
        tap(Screens.findText(rows, "2 Zhengyi Road, Dongcheng, Beijing"));
        Shadows.shadowOf(share).receiveResult(places.getIntent(), Shadows.shadowOf(places).getResultCode(), Shadows.shadowOf(places).getResultIntent());
        assertEquals("2 Zhengyi Road, Dongcheng, Beijing", ((TextView) share.findViewById(R.id.edit_address)).getText().toString());
        assertTrue(share.findViewById(R.id.option_level_public).findViewById(R.id.option_selector).isShown()); // no Wi-Fi id: Nearby is the level shown
        tap(Screens.findText(share.getWindow().getDecorView(), app.getString(R.string.confirm)));
        await(() -> server.received().stream().anyMatch(r -> r.contains("/controller/share/upload") && r.contains("\"address\":\"2 Zhengyi Road, Dongcheng, Beijing\"")));
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/share/upload") && r.contains("\"level\":1"))); // shared Nearby, as shown
    }

    /**
     * R6: the list of remotes shared nearby asks a new phone for its location; of two remotes the phone shared, one received on the same Wi-Fi and left asks for a rating: Good shows a word,
     * a finger's height and its picked state apart from Bad, on the popup's own background; saved, the rating lands
     * on that share only (found by its source and add time), and the remotes list shows the saved remote once.
     */
    @Test
    public void r6RatingLandsOnItsShare() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = launcher();
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setBSSID("0a:00:27:00:00:01");
        Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        for (int i = 0; i < 2; i++) {
            ShareRCActivity share = shareScreen(saveMatchedTv().matchedDevice);
            tap(Screens.findText(share.getWindow().getDecorView(), app.getString(R.string.confirm)));
            await(share::isFinishing);
            Thread.sleep(5); // the next remote gets a later add time
        }
        Shadows.shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER,
                new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER)); // the list asks where the phone is
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) { // past the screens opened so far
        }
        Screens.findText(main.getWindow().getDecorView(), main.getString(R.string.home_add)).performClick();
        View entry = Screens.findText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), app.getString(R.string.share_rc_list_title));
        assertNotNull(entry); // the add panel's entry says what it opens
        entry.performClick();
        ShareRCListActivity received = Robolectric.buildActivity(ShareRCListActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.allow(received, Shadows.shadowOf(received).getLastRequestedPermission()); // it asks for the location it needs, and the user allows it
        ListView list = receivedList(received);
        list.findViewById(R.id.content_group).performClick();
        await(() -> DeviceModelManager.getInstance().getRemoteDevices().stream().anyMatch(d -> d.type == 107));
        RemoteDevice remote = DeviceModelManager.getInstance().getRemoteDevices().stream().filter(d -> d.type == 107).findFirst().get();
        DeviceModelManager.openController(app, remote, false);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity panel = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        panel.onBackPressed(); // leaving it
        ShadowLooper.idleMainLooper();
        View rating = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.layOut(rating);
        assertEquals(0xFF, Screens.drawnColour(rating.getBackground()) >>> 24); // the remote's bar does not show through
        TextView good = Screens.findText(rating, app.getString(R.string.share_rating_good)), bad = Screens.findText(rating, app.getString(R.string.share_rating_bad));
        assertTrue(good.getHeight() >= Screens.finger(app.getResources()) && bad.getHeight() == good.getHeight());
        tap(good);
        assertTrue(good.isSelected() && Screens.colourDistance(Screens.drawnColour(good.getBackground()), Screens.drawnColour(bad.getBackground())) > 100);
        tap(Screens.findText(rating, app.getString(R.string.save)));
        await(() -> server.received().stream().anyMatch(r -> r.contains("/controller/share/comment")));
        assertEquals(java.util.Collections.frequency(storedRemotes(), remote.name), java.util.Collections.frequency(listedRemotes(main), remote.name)); // listed once, as stored
        org.json.JSONArray shares = sharesOnWifi();
        assertEquals(2, shares.length());
        long addTime = ((MatchRecord) remote.device).getAddTime();
        for (int i = 0; i < shares.length(); i++) { // the two shares came from this phone (one source)
            assertEquals(shares.getJSONObject(i).getLong("user_key") == addTime ? 1 : 0, shares.getJSONObject(i).getInt("good"));
        }
    }

    /**
     * R11: the sign-in screen the user tab opens (WXEntryActivity) signs in the phone's account (the account manager's);
     * BackupActivity backs the remotes up to the code server and restores a deleted one; MessageCenterActivity's
     * message page lists a received push.
     */
    @Test
    public void r11SignInBackupRestoreAndMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.support.v4.app.FragmentActivity main = signedIn();
        View me = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_user)).getView();
        assertTrue(com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.isLoggedIn());

        RemoteDevice tv = saveMatchedTv().matchedDevice;
        me.findViewWithTag(4).performClick(); // Me's Back up, signed in
        com.xiaomi.mitv.phone.remotecontroller.user.BackupActivity backup = next(main, com.xiaomi.mitv.phone.remotecontroller.user.BackupActivity.class);
        Screens.layOut(backup.getWindow().getDecorView());
        View bar = backup.findViewById(R.id.actionbar);
        assertEquals(((View) bar.getParent()).getHeight(), bar.getHeight()); // the common bar fills the platform bar (no dark strips)
        assertTrue("the title on its bar", android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) bar.findViewById(R.id.btn_back)).getCurrentTextColor(),
                Screens.drawnColour(bar.getBackground())) >= 4.5); // the common bar's title reads on its colour
        View container = backup.findViewById(R.id.container);
        container.findViewWithTag(2).performClick(); // back up
        await(() -> org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.backup_succeed))); // the new shortcut's delayed toast may come after it
        DeviceModelManager.getInstance().removeDeviceEntry(tv);
        assertTrue(!storedRemotes().contains(tv.name));
        container.findViewWithTag(1).performClick(); // restore
        await(() -> storedRemotes().contains(tv.name));
        await(() -> org.robolectric.shadows.ShadowToast.showedToast("Restored 1 of 1 remotes (0 failed)")); // the restore's count, in words
        assertTrue(server.received().stream().anyMatch(r -> r.contains("/controller/data/query") && r.contains("type=mi")));

        Intent push = new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION).setPackage(app.getPackageName());
        app.sendBroadcast(push.putExtra("type", "arrived").putExtra("title", "New codes").putExtra("description", "For your TV").putExtra("content", "{}"));
        ShadowLooper.idleMainLooper();
        me.findViewWithTag(7).performClick(); // Me's messages
        com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity messages = next(main, com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity.class);
        ((android.support.v4.view.ViewPager) messages.findViewById(R.id.content_pager)).setCurrentItem(1); // the messages page
        ShadowLooper.idleMainLooper();
        ListView list = null;
        for (android.support.v4.app.Fragment f : messages.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.xiaomi.mitv.phone.remotecontroller.user.MessageFragment) {
                list = ((FlexibleListView) f.getView().findViewById(R.id.main_list)).getListView();
            }
        }
        Screens.layOut(list);
        assertEquals("New codes", ((TextView) list.findViewById(R.id.title)).getText().toString());
        int page = Screens.drawnColour(messages.getWindow().getDecorView().getBackground()); // the message's words read on the page
        for (int id : new int[] {R.id.title, R.id.sub_title}) {
            assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) list.findViewById(id)).getCurrentTextColor(), page) >= 4.5);
        }
    }

    /**
     * R12: the app's start looks for Bluetooth boxes; a box the phone discovers (a known maker's address) is checked
     * over RFCOMM and listed in the launcher's list; its row opens its remote (MiBtrcActivity), which ends a running
     * discovery, and whose power key, volume key (found by its spoken name) and a tap on its pad (OK) reach the box; it shows no arrow keys that send nothing.
     */
    @Test
    public void r12BluetoothBoxListedAndKeyReachesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH, true);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true); // the phone's Bluetooth is on
        android.bluetooth.BluetoothDevice box = adapter.getRemoteDevice("10:48:B1:00:00:01");
        Shadows.shadowOf(box).setName("Box");
        Activity main = launcher();
        assertTrue(adapter.isDiscovering()); // the app's start looks for boxes
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, box));
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        await(() -> listedRemotes(main).contains("Box"));
        ListView list = ((FlexibleListView) main.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(list);
        View row = Screens.findText(list, "Box");
        while (row.getId() != R.id.content_group) {
            row = (View) row.getParent();
        }
        adapter.startDiscovery(); // a scan runs as the box's screen opens (another app's, the phone's Bluetooth settings)
        row.performClick();
        org.robolectric.android.controller.ActivityController<com.xiaomi.mitv.phone.remotecontroller.bluetooth.MiBtrcActivity> screen = Robolectric.buildActivity(
                com.xiaomi.mitv.phone.remotecontroller.bluetooth.MiBtrcActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(!adapter.isDiscovering()); // the box's screen ends the discovery
        View power = ((android.view.ViewGroup) screen.get().findViewById(R.id.rc_mibox_v3_power_textbuttonwidget)).getChildAt(0); // its icon takes the tap
        Screens.layOut(screen.get().getWindow().getDecorView());
        float finger = Screens.finger(app.getResources());
        assertTrue(power.getWidth() >= finger && power.getHeight() >= finger);
        power.performClick();
        await(() -> ShadowBtBox.packets.contains("{\"cmd\":\"key\",\"keycode\":" + android.view.KeyEvent.KEYCODE_POWER + "}"));
        Screens.first(screen.get().getWindow().getDecorView(), View.class, v -> "Volume up".contentEquals(String.valueOf(v.getContentDescription()))).performClick(); // the + key, by its spoken name
        await(() -> ShadowBtBox.packets.contains("{\"cmd\":\"key\",\"keycode\":" + android.view.KeyEvent.KEYCODE_VOLUME_UP + "}"));
        assertTrue(!screen.get().findViewById(R.id.btn_dpad_up).isShown()); // no arrow keys that send nothing: the pad takes the gestures
        View pad = screen.get().findViewById(R.id.rc_gesture_gesturepad); // a tap on the pad is OK
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        await(() -> ShadowBtBox.packets.contains("{\"cmd\":\"key\",\"keycode\":" + android.view.KeyEvent.KEYCODE_DPAD_CENTER + "}"));
        screen.pause().stop().destroy();
    }

    /** R12: the box's reply to the info request, handed over in reads shorter than its header (as a socket may), is taken whole. */
    @Test
    public void r12BoxReplyInShortReadsIsTakenWhole() throws Exception {
        byte[] reply = new org.json.JSONObject().put("name", "Box").toString().getBytes("UTF-8");
        java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(packet);
        out.writeInt(1 << 16); // client id 1
        out.writeInt(reply.length);
        out.write(reply);
        java.io.InputStream in = new java.io.ByteArrayInputStream(packet.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 4)); // 4 bytes a read
            }
        };
        com.xiaomi.mitv.remote.protocol.TvClient client = new com.xiaomi.mitv.remote.protocol.TvClient();
        client.setStreams(in, new java.io.ByteArrayOutputStream());
        client.getClient();
        assertEquals(0, in.available()); // nothing of the reply is left to be read as the next packet's header
    }

    /** The phone's job scheduler (Robolectric's keeps only the job): the work items enqueued to it, which it hands the job's service. */
    @org.robolectric.annotation.Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobs extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<android.app.job.JobWorkItem> work = new ArrayList<>();

        @Override
        @org.robolectric.annotation.Implementation
        public int enqueue(android.app.job.JobInfo job, android.app.job.JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    /** The phone's geocoder (Robolectric's answers only the instance a test makes): the addresses it names near the phone. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class ShadowPlaces {
        static final List<android.location.Address> near = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(near);
        }
    }

    /**
     * The Bluetooth box (test code on Robolectric's Bluetooth shadows, whose sockets reach no one): each RFCOMM socket
     * the app opens to a device gets the box's end, which reads its packets (8-byte header: client id, length),
     * keeps them, and answers the info request with the box's name.
     */
    @org.robolectric.annotation.Implements(android.bluetooth.BluetoothDevice.class)
    public static class ShadowBtBox extends org.robolectric.shadows.ShadowBluetoothDevice {
        static final List<String> packets = java.util.Collections.synchronizedList(new ArrayList<>());
        @org.robolectric.annotation.RealObject android.bluetooth.BluetoothDevice device;

        @org.robolectric.annotation.Implementation
        protected android.bluetooth.BluetoothSocket createInsecureRfcommSocketToServiceRecord(java.util.UUID uuid) {
            android.bluetooth.BluetoothSocket socket = org.robolectric.util.ReflectionHelpers.callStaticMethod(org.robolectric.shadows.ShadowBluetoothSocket.class,
                    "create", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.bluetooth.BluetoothDevice.class, device));
            Thread end = new Thread(() -> {
                try (java.io.DataInputStream in = new java.io.DataInputStream(Shadows.shadowOf(socket).getOutputStreamSink())) {
                    while (true) {
                        in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        packets.add(new String(data, "UTF-8"));
                        if (packets.get(packets.size() - 1).contains("\"info\"")) {
                            byte[] reply = new org.json.JSONObject().put("name", device.getName()).toString().getBytes("UTF-8");
                            java.io.DataOutputStream out = new java.io.DataOutputStream(Shadows.shadowOf(socket).getInputStreamFeeder());
                            out.writeInt(1 << 16);
                            out.writeInt(reply.length);
                            out.write(reply);
                        }
                    }
                } catch (Exception closed) {
                    // the app's end is gone
                }
            });
            end.setDaemon(true);
            end.start();
            return socket;
        }
    }

    /**
     * The code sets tv_10_a, tv_10_b and tv_10_c of the IR code stand-in (code/1) as the pruning tools' candidates:
     * nothing in the app fills PruningCache, so the tests hand them in. a and c share their vol+ code; only c has the
     * input, TV/AV and sound-mode keys.
     */
    android.util.SparseArray<IrProfile> pruningCandidates() throws Exception {
        android.util.SparseArray<IrProfile> profiles = new android.util.SparseArray<>();
        String[] sets = {"tv_10_a", "tv_10_b", "tv_10_c"};
        for (int i = 0; i < sets.length; i++) {
            org.json.JSONObject data = new org.json.JSONObject(new String(new java.net.URL(server.baseUrl()
                    + "/controller/code/1?vendor=mi&matchid=" + sets[i]).openStream().readAllBytes(), "UTF-8")).getJSONObject("data");
            IrProfile profile = new IrProfile();
            profile.path = sets[i];
            profile.modelId = data.getInt("frequency"); // the tools send a set's modelId as the carrier frequency
            profile.codes = new java.util.HashMap<>();
            for (java.util.Iterator<String> keys = data.getJSONObject("key").keys(); keys.hasNext(); ) {
                String key = keys.next();
                profile.codes.put(key, java.util.Arrays.stream(data.getJSONObject("key").getString(key).split(",")).mapToInt(Integer::parseInt).toArray());
            }
            profiles.put(i + 1, profile);
        }
        PruningCache.codes = profiles;
        return profiles;
    }

    /** Picks the first set the pruning tool's popup (CodeSelectPopup) offers, checking that it is the given one. */
    static void pickOffered(String label) {
        android.view.ViewGroup choices = (android.view.ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(label, ((TextView) choices.getChildAt(1)).getText().toString());
        choices.getChildAt(1).performClick();
    }

    /**
     * R13: the debug matching tool PruningMatchActivity2, opened by its manifest entry: its tree groups the sets by
     * their vol+ code, then by the input key; each level's key goes to the emitter as the walk goes down, and the set
     * left at the leaf is handed on to the edit screen.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void r13PruningToolWalksTreeAndSendsKeys() throws Exception {
        android.util.SparseArray<IrProfile> profiles = pruningCandidates();
        Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(), PruningMatchActivity2.class.getName()).putExtra("type_info", new RemoteInfo2());
        PruningMatchActivity2 tool = Robolectric.buildActivity(PruningMatchActivity2.class, open).setup().get();
        Screens.layOut(tool.getWindow().getDecorView());
        View reset = tool.findViewById(R.id.reset_button); // the last of its five buttons is on the 360dp screen
        int[] at = new int[2];
        reset.getLocationInWindow(at);
        assertTrue(reset.getWidth() >= Screens.finger(tool.getResources()) && at[0] + reset.getWidth() <= tool.getWindow().getDecorView().getWidth());
        TextView key = tool.findViewById(R.id.match_text);
        assertTrue(key.getText().toString().endsWith("vol+"));
        tool.findViewById(R.id.launch_button).performClick();
        assertArrayEquals(profiles.get(3).codes.get("vol+"), ShadowIrEmitter.awaitTransmit(1)); // the first node: a and c
        tool.findViewById(R.id.respond_button).performClick(); // the TV responded: one level down
        assertTrue(key.getText().toString().endsWith("source"));
        tool.findViewById(R.id.launch_button).performClick();
        assertArrayEquals(profiles.get(3).codes.get("source"), ShadowIrEmitter.awaitTransmit(2));
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(1));
        tool.findViewById(R.id.respond_button).performClick(); // a leaf: its sets are offered
        pickOffered("3 ");
        Intent edit = Shadows.shadowOf(tool).getNextStartedActivity();
        assertEquals(EditDeviceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("tv_10_c", ((RemoteInfo2) edit.getSerializableExtra("type_info")).extra);
        ListView analysis = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.pruning.AnalyzeIRCodeActivity.class).setup().get().findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < analysis.getAdapter().getCount(); i++) {
            rows.add(((TextView) analysis.getAdapter().getView(i, null, analysis).findViewById(R.id.analyze__title_textview)).getText().toString());
        }
        assertTrue(rows.toString(), rows.contains("Key: vol+  total: 3 idList-size: 2")); // the analysis lists each key's code groups: a and c share vol+
    }

    /**
     * R13, the other tool: PruningMatchActivity walks vol+, TV/AV and sound mode down to c; the set picked at the leaf
     * is kept and opens TVRCTestActivity, whose list shows it and whose panel keys send that set's codes.
     */
    @Test
    public void r13TestRemoteSendsPickedSet() throws Exception {
        android.util.SparseArray<IrProfile> profiles = pruningCandidates();
        Activity tool = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.pruning.PruningMatchActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), com.xiaomi.mitv.phone.remotecontroller.ir.pruning.PruningMatchActivity.class.getName())).setup().get();
        for (int level = 0; level < 3; level++) {
            tool.findViewById(R.id.respond_button).performClick();
        }
        pickOffered("3 ");
        Activity test = next(tool, com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TVRCTestActivity.class);
        android.view.ViewGroup sets = test.findViewById(R.id.top_group);
        assertEquals(" id:3", ((TextView) sets.getChildAt(1)).getText().toString());
        sets.getChildAt(1).performClick();
        test.findViewById(R.id.vol_up).performClick();
        test.findViewById(R.id.tv_av).performClick();
        assertArrayEquals(profiles.get(3).codes.get("vol+"), ShadowIrEmitter.awaitTransmit(1));
        assertArrayEquals(profiles.get(3).codes.get("tv_av"), ShadowIrEmitter.awaitTransmit(2));
    }

    /** R6: the share a remote's share screen uploads names the remote's brand (its match's brand id, not 0). */
    @Test
    public void r6ShareNamesTheBrand() throws Exception {
        RemoteDevice tv = saveMatchedTv().matchedDevice;
        ShareRCActivity share = shareScreen(tv);
        tap(Screens.findText(share.getWindow().getDecorView(), share.getString(R.string.confirm)));
        await(share::isFinishing);
        String brand = "\"brand_id\":" + ((MatchRecord) tv.device).getBrandId();
        assertTrue(brand, server.received().stream().anyMatch(r -> r.contains("/controller/share/upload") && r.matches("(?s).*" + brand + "[,}].*")));
    }

    /** R1: a new TV remote's edit screen whose codes have not come (the code server down): a name typed, a tap on Save does nothing; once the retry brings the codes, Save stores the remote (fails before: Save closed the screen and stored nothing). */
    @Test
    public void r1EditSaveWaitsForTheCodes() throws Exception {
        MatchIRActivityV52 match = matchFirstBrand(1);
        match.findViewById(R.id.match_ripple_pad).performClick();
        server.stop(); // down once the match tree came
        match.findViewById(R.id.match_yes).performClick();
        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        View retry = shownRetry(edit);
        ((TextView) edit.findViewById(R.id.edit_name)).setText("Hallway TV"); // the name typed
        tap(edit.findViewById(R.id.btn_left)); // Save
        assertTrue(!edit.isFinishing());
        server = IrCodeServer.start();
        ServerConfig.setServer(server.baseUrl()); // the server is up
        tap(retry);
        await(() -> edit.matchedDevice != null);
        tap(edit.findViewById(R.id.btn_left));
        assertTrue(edit.isFinishing());
        assertTrue(storedRemotes().contains(edit.matchedDevice.name));
    }

    /** R5: the AC panel's power key held a little past the system's long-press time but lifted before its 700 ms repeat (a slow tap) sent nothing; now it sends the power code. */
    @Test
    public void r5AcPowerHeldBrieflySends() throws Exception {
        org.json.JSONObject codes = new org.json.JSONObject().put("off", "9000,4500,560,1690,560");
        for (int t = 16; t <= 30; t++) {
            codes.put("ar" + t, "9000,4500,560," + 100 * t).put("ah" + t, "9000,4500,560," + (5000 + 100 * t));
        }
        RemoteDevice ac = new RemoteDevice("AC", RemoteDevice.TYPE_C, new MatchRecord(com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser
                .parseRemoteData(3, codes).toJson(), 3, 10, "Sonora", VendorCommon.VENDOR_ID_CALVIRIO, "ac_30_a", "0"));
        DeviceModelManager.getInstance().addDevice(ac);
        DeviceModelManager.openController(RuntimeEnvironment.getApplication(), ac, false);
        Activity panel = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityV52.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowIrEmitter.reset();
        View power = panel.findViewById(R.id.ac_command_power);
        long down = android.os.SystemClock.uptimeMillis();
        power.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS); // past the long-press timeout, before the repeat
        power.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 600, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1600, ShadowIrEmitter.awaitTransmit(1)[3], 27); // on: cool 16
    }

    /** R11: a restore whose remote's codes don't come (the code server gone after the backup screen opened) ends with its count and hides its loading bar. */
    @Test
    public void r11RestoreEndsWhenARemoteFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.support.v4.app.FragmentActivity main = signedIn();
        View me = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_user)).getView();
        saveMatchedTv();
        me.findViewWithTag(4).performClick(); // Me's Back up
        Activity backup = next(main, com.xiaomi.mitv.phone.remotecontroller.user.BackupActivity.class);
        Screens.layOut(backup.getWindow().getDecorView());
        tap(backup.findViewById(R.id.container).findViewWithTag(2)); // back up
        await(() -> org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.backup_succeed)));
        me.findViewWithTag(4).performClick(); // the backup screen again: it fetches the backup
        Activity again = next(main, com.xiaomi.mitv.phone.remotecontroller.user.BackupActivity.class);
        Screens.layOut(again.getWindow().getDecorView());
        await(() -> ((TextView) again.findViewById(R.id.last_bak_time)).length() > 0);
        server.stop(); // the code server is gone
        tap(again.findViewById(R.id.container).findViewWithTag(1)); // restore
        await(() -> org.robolectric.shadows.ShadowToast.showedToast("Restored 0 of 1 remotes (1 failed)"));
        assertTrue(!Screens.first(again.getWindow().getDecorView(), com.xiaomi.mitv.phone.remotecontroller.common.ui.BottomLoadingView.class, v -> true).isShown());
        server = IrCodeServer.start(); // for stopServer
    }

    /** R8: a saved remotes' update that fails part way (a remote with no info) ends its transaction, so later writes are not held. */
    @Test
    public void r8FailedUpdateEndsItsTransaction() {
        android.database.sqlite.SQLiteDatabase db = MyDeviceDbManager.getDatabase();
        try {
            MyDeviceDbManager.updateDevices(db, List.of(new RemoteDevice("TV", 101, null)));
        } catch (NullPointerException expected) {
        }
        assertTrue(!db.inTransaction());
    }

    /** The launcher's main screen on its user tab, after the sign-in screen signed in the phone's account (the account manager's). */
    private android.support.v4.app.FragmentActivity signedIn() throws Exception {
        Shadows.shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new android.accounts.Account("u1", "com.xiaomi"));
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) launcher();
        main.findViewById(R.id.tab_user).performClick();
        ShadowLooper.idleMainLooper();
        Activity login = Robolectric.buildActivity(com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity.class).setup().get();
        await(() -> "u1".contentEquals(((TextView) login.findViewById(R.id.user_name)).getText()));
        login.findViewById(com.xiaomi.mishopsdk.R.id.btn_login).performClick();
        return main;
    }
}
