package com.xiaomi.mitv.phone.remotecontroller.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGEventItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGSearchResultItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGFavoriteProgramActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSelectSTBActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGEventListActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGMyBookingsActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGWeekActivity;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import co.ralderia.sensy.infrared.ShadowIrEmitter;
import standin.epg.EpgServer;
import standin.peel.PeelAppService;
import standin.remotes.IrCodeServer;

/** Jobs E1-E12 (JOBS.md) of the CN guide, from the screens the app opens, against the guide's stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = ShadowIrEmitter.class) // one sandbox (one loader of the native IR decoders) for the class
public class EpgJobsTest {
    private EpgServer server;

    @Before
    public void setUp() throws Exception {
        server = EpgServer.start();
        ServerConfig.setServer(server.url());
        NetworkUtils2.setPrivacyState(XMRCApplication.getInstance(), NetworkUtils2.PRIVACY_AGREED);
    }

    /** The app keeps its guide manager, shown programme, favourites, bookings, device list, "ir_data" database helper and signed-in user in statics, its file provider its folders: the next test makes its own. */
    @After
    public void tearDown() throws Exception {
        ServerConfig.setServer(null);
        server.stop();
        newStart();
        Screens.forgetDevices();
        DeviceModelManager.getInstance().currentDeviceId = -1; // the box a test chose (the class shares one sandbox)
        AccountHelper.logout();
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>()); // the test's own external storage
    }

    /** Runs the main looper until the stand-in's replies (answered on Volley's and the guide's threads) are shown. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads), five seconds at most. */
    private static void settleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The text once it is shown on the screen (null if it never is). */
    private static TextView shows(android.app.Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        settleUntil(() -> Screens.findText(root, text) != null);
        return Screens.findText(root, text);
    }

    /** The text once it is shown on the screen, its list (if any) scrolled on, half a list at a time, as a user would look down it (null if it never shows). */
    private static TextView scrolledTo(android.app.Activity screen, String text) throws Exception {
        ListView list = Screens.first(screen.getWindow().getDecorView(), ListView.class, l -> l.getGlobalVisibleRect(new android.graphics.Rect()));
        TextView shown = shows(screen, text);
        while (shown == null && list != null && list.canScrollList(1)) {
            list.scrollListBy(list.getHeight() / 2);
            shown = shows(screen, text);
        }
        return shown;
    }

    /** The launcher (CN) on its guide tab. */
    private static FragmentActivity guideTab() throws Exception {
        FragmentActivity main = Screens.<FragmentActivity>startLauncher(XMRCApplication.getInstance()).get();
        settle();
        main.findViewById(R.id.tab_epg).performClick();
        settle();
        return main;
    }

    /** Taps the entry of the home's entries row (入口) that bears the title; the screen it opens. */
    private static android.app.Activity entry(android.app.Activity main, String title) throws Exception {
        Screens.layOut(main.getWindow().getDecorView());
        ((View) shows(main, title).getParent()).performClick();
        android.app.Activity page = opened(main);
        Screens.layOut(page.getWindow().getDecorView()); // room for its lists
        return page;
    }

    /**
     * E1: the CN EPG tab (EpgFragment -> EPGHomePageV52) asks for the home blocks and lays out the channels served; a
     * channel card opens its week; each of the entries row's eight kinds of entry opens its page; the sports page's download
     * card hands the downloaded package to the installer (storage not yet allowed, its Download asks first).
     */
    @Test
    @Config(shadows = ShadowDownloads.class)
    public void e1EpgTabShowsHomeBlocks() throws Exception {
        FragmentActivity main = guideTab();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_epg)) instanceof EpgFragment);
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/controllers/home?")));
        assertNotNull(shows(main, "CCTV-1"));
        // what CCTV-1 has on air now in the stand-in's schedule (stubs/data/epg/guide.json)
        java.util.Calendar now = java.util.Calendar.getInstance();
        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        assertNotNull(shows(main, minute < 7 * 60 ? "朝闻天下" : minute >= 19 * 60 && minute < 19 * 60 + 30 ? "新闻联播" : "家有儿女"));
        Screens.layOut(main.getWindow().getDecorView());
        View row = (View) Screens.findText(main.getWindow().getDecorView(), "CCTV-1").getParent().getParent().getParent();
        assertTrue(row.getHeight() > 0);
        row.findViewById(R.id.image_mask).performClick(); // a channel card: its week (mirc://channel/week)
        assertNotNull(shows(opened(main), "新闻联播"));
        View grid = Screens.first(main.getWindow().getDecorView(), com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickNavigationView.class, View::isShown);
        assertEquals("a blank line in the entries row", null, Screens.first(grid, TextView.class, t -> t.isShown() && t.length() == 0));
        String[][] entries = { // the entry, the screen it opens, what that shows
                {"体育", "dynamicsframework.activity.DynamicsFrameworkActivity", "CCTV-5"}, // a dynamic page
                {"体育全部", "dynamicsframework.activity.SwipeRefreshDFActivity2", "CCTV-5"}, // the same page, paged
                {"在播电影", "epg.EpgDetail.EPGDetailActivityV53", "CCTV-6"}, // what CCTV-6 shows now
                {"搜索", "epg.activity.EPGSearchActivity", "足球之夜"}, // with the hot programmes
                {"电影", "epg.activity.EPGEventListActivity", "城南旧事"}, // the films' events
                {"体育频道", "epg.activity.EPGWeekActivity", "足球之夜"}, // CCTV-5's week
                {"热播", "epg.activity.EPGEventListActivity", "足球之夜"},
                {"我的收藏", "epg.activity.EPGFavoriteProgramActivity", main.getString(R.string.my_favorite_program)}};
        for (String[] e : entries) {
            android.app.Activity page = entry(main, e[0]);
            assertEquals(e[0], "com.xiaomi.mitv.phone.remotecontroller." + e[1], page.getClass().getName());
            assertNotNull(e[0], scrolledTo(page, e[2])); // the hot list ends with it (after the day's 家有儿女 showings)
        }
        android.app.Activity sports = entry(main, "体育"); // its apps row: a download card, which asks, downloads and hands the package to the installer
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath()); // Download in it, as on a phone
        ((View) shows(sports, "体育直播").getParent()).performClick();
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE; // a phone's first tap: the public Downloads not allowed yet
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        Screens.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download").performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(sports).getLastRequestedPermission();
        assertEquals(List.of(storage), List.of(asked.requestedPermissions));
        android.app.DownloadManager downloads = (android.app.DownloadManager) sports.getSystemService(Context.DOWNLOAD_SERVICE);
        try (android.database.Cursor c = downloads.query(new android.app.DownloadManager.Query())) {
            assertEquals("nothing enqueued yet", 0, c.getCount());
        }
        Screens.allow(sports, asked); // the user allows it: the Download tapped downloads, no second tap
        long id;
        try (android.database.Cursor c = downloads.query(new android.app.DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            id = c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_ID));
        }
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest download = Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id));
        java.nio.file.Files.write(new java.io.File(download.getDestination().getPath()).toPath(), "apk".getBytes()); // the download manager's work
        download.setTotalSize(3);
        download.setBytesSoFar(3);
        download.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        sports.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = Shadows.shadowOf(sports).getNextStartedActivity();
        assertEquals("content", install.getScheme()); // Android 7 on refuses to hand out a file:// one
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (android.database.Cursor c = sports.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getLong(c.getColumnIndex(android.provider.OpenableColumns.SIZE))); // the downloaded package, as the installer finds it
        }
        try (android.database.Cursor c = downloads.query(new android.app.DownloadManager.Query().setFilterById(id))) {
            assertTrue(c.moveToFirst()); // kept: removing a download deletes its file
        }
        Screens.first(main.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class, View::isShown).scrollBy(0, 400); // to the home's end
        assertNotNull(shows(main, "节目单由本机的替身服务器提供")); // its text block (100258)
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("id=sports&page_num=1&page_size=30")));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/program/detail?") && r.contains("program=p_film")));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/category/events?") && r.contains("category=movie&genre=movie")));
    }

    /** E1: two download cards one after the other: each hands the installer its own package, the second's saved beside the first's kept one. */
    @Test
    @Config(shadows = ShadowDownloads.class)
    public void e1EachDownloadCardHandsTheInstallerItsOwnPackage() throws Exception {
        android.app.Activity sports = entry(guideTab(), "体育");
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath()); // Download in it, as on a phone
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.app.DownloadManager downloads = (android.app.DownloadManager) sports.getSystemService(Context.DOWNLOAD_SERVICE);
        for (String card : new String[] {"体育直播", "体育回看"}) {
            ((View) shows(sports, card).getParent()).performClick();
            Screens.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download").performClick();
            long id;
            try (android.database.Cursor c = downloads.query(new android.app.DownloadManager.Query())) {
                assertTrue(c.moveToLast());
                id = c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_ID));
            }
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest download = Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id));
            byte[] apk = card.getBytes(java.nio.charset.StandardCharsets.UTF_8); // the card's own package
            java.nio.file.Files.write(new java.io.File(download.getDestination().getPath()).toPath(), apk); // the download manager's work
            download.setTotalSize(apk.length);
            download.setBytesSoFar(apk.length);
            download.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            sports.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ShadowLooper.idleMainLooper();
            try (android.database.Cursor c = sports.getContentResolver().query(Shadows.shadowOf(sports).getNextStartedActivity().getData(), null, null, null, null)) {
                assertTrue(c.moveToFirst()); // the file the installer is handed, as the provider finds it
                java.io.File installed = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), c.getString(c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
                assertEquals(card, new String(java.nio.file.Files.readAllBytes(installed.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }

    /** E1: with the set-top box chosen, on a 360dp phone the sports page's square live block (100413) shows its 换台 in words, whole and a finger high; tapped there, it switches the box to the channel by IR. The card's title (206), media grid (411) and enter button (204) show no blank line nor a dead 换台; its poster (207), ad poster (257), channel row (100505) and the quick entries (100203) show (their words whole). */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void e1SquareBlockSwitchesTheBoxToTheChannel() throws Exception {
        List<int[]> sent = chooseSetTopBoxRemote();
        android.app.Activity sports = entry(guideTab(), "体育");
        View item = scrolledTo(sports, "足球直播");
        while (item.findViewById(R.id.btn_change_channel) == null) item = (View) item.getParent();
        TextView change = item.findViewById(R.id.btn_change_channel);
        android.graphics.Rect shown = new android.graphics.Rect();
        int[] at = new int[2];
        change.getLocationInWindow(at);
        boolean whole = change.getGlobalVisibleRect(shown) && shown.width() == change.getWidth() && shown.height() == change.getHeight(); // not cut by its block or the window
        assertTrue("换台 reads " + change.getText() + ", " + change.getWidth() + "x" + change.getHeight() + " px at " + at[0] + "," + at[1] + ", shown " + shown,
                change.isShown() && "换台".contentEquals(change.getText()) && whole && Math.min(change.getWidth(), change.getHeight()) >= Screens.finger(change.getResources()));
        sent.clear();
        touch(change.getRootView(), at[0] + change.getWidth() / 2, at[1] + change.getHeight() / 2, 0, 0);
        settleUntil(() -> sent.size() >= 2);
        assertEquals(boxCodes("5", "ok"), sent.stream().map(java.util.Arrays::toString).collect(java.util.stream.Collectors.toList()));
        for (String word : new String[] {"赛事直播", "精彩回放", "更多赛事"}) { // the card's title (206), a media grid's cell (411), its enter button (204)
            assertEquals(word, null, Screens.first((View) shows(sports, word).getParent(), TextView.class, t -> t.isShown() && (t.length() == 0 || "换台".contentEquals(t.getText())))); // a blank line, or a 换台 that switches nothing
        }
        android.support.v7.widget.RecyclerView page = Screens.first(sports.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class, View::isShown);
        page.scrollBy(0, page.computeVerticalScrollRange()); // to the page's end: the card's poster (207) and channel row (100505), the quick entries (100203)
        Screens.layOut(page.getRootView());
        for (String word : new String[] {"赛事海报", "CCTV-6", "城南旧事", "赛程"}) { // each block's words, whole and readable
            TextView text = shows(sports, word);
            boolean seen = text != null && text.getGlobalVisibleRect(shown) && shown.width() == text.getWidth() && shown.height() == text.getHeight();
            assertTrue(word + (text == null ? " not shown" : " " + text.getWidth() + "x" + text.getHeight() + " px, shown " + shown), seen && Screens.reads(text) >= 4.5);
        }
    }

    /** Opens the screen that the activity asked to start, as Android resolves its intent. */
    private static android.app.Activity opened(android.app.Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        android.content.pm.ActivityInfo screen = from.getPackageManager().resolveActivity(next, 0).activityInfo;
        return open(Class.forName(screen.name).asSubclass(android.app.Activity.class), next);
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The week that CCTV-1's card on the guide tab opens (BaseCardView, goto_activity "channel"). */
    private static EPGWeekActivity cardsWeek(FragmentActivity main) throws Exception {
        Screens.layOut(main.getWindow().getDecorView());
        ((View) shows(main, "CCTV-1").getParent().getParent().getParent()).findViewById(R.id.image_mask).performClick();
        return (EPGWeekActivity) opened(main);
    }

    /** The intent a channel card of the home page opens (BaseCardView, goto_activity "channel"). */
    private static Intent channelWeek() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mirc://channel/week")).putExtra("channel_id", "c1")
                .putExtra("channel_code", "cctv1").putExtra("channel_name", "CCTV-1").putExtra("channel_poster", "")
                .putExtra("channel_number", "1");
    }

    /**
     * E3: with the user's set-top box remote saved (its code set fetched from the IR code stand-in, on lineup 1001)
     * and chosen, the channel list that the home's channel category opens lists the channels by category, under its
     * tab strip (on a 360dp phone: above the list, labels apart, the current tab marked); a channel's switch button
     * sends its number, then OK, by IR through the box's codes; a tap on what a channel shows opens its detail; its 遥控器 opens the box's remote; its search icon (its word on its picture) opens a field with its hint.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void e3ChannelListSwitchesChannelByIr() throws Exception {
        List<int[]> sent = chooseSetTopBoxRemote();
        EPGChannelActivity_v53 channels = open(EPGChannelActivity_v53.class, new Intent());
        View first = shows(channels, "CCTV-1");
        while (!(first instanceof EPGEventItem)) first = (View) first.getParent();
        assertOpensDetail(first.findViewById(R.id.event_name)); // a tap on what a channel shows: its detail
        tapShown(channels, "卫视"); // the satellite (local) channels
        assertTabStrip(channels.findViewById(R.id.channel_page_title), channels.viewPager, 2);
        View local = channels.pagerAdapter.getCachedView(2);
        settleUntil(() -> Screens.findText(local, "北京卫视") != null);
        assertEquals(null, Screens.findText(local, "CCTV-1"));
        View row = Screens.findText(local, "北京卫视");
        while (!(row instanceof EPGEventItem)) row = (View) row.getParent();
        TextView number = row.findViewById(R.id.channel_num), name = row.findViewById(R.id.channel_name); // the channel's number, then its name, apart
        int gap = name.getLeft() + name.getTotalPaddingLeft() + (int) name.getLayout().getLineLeft(0) - number.getLeft() - number.getTotalPaddingLeft() - (int) Math.ceil(number.getLayout().getLineRight(0));
        assertTrue(number.getText() + " " + gap + " px before " + name.getText(), number.isShown() && gap >= 4 * number.getResources().getDisplayMetrics().density);
        sent.clear();
        ((EPGEventItem) row).getButtonView().performClick();
        settleUntil(() -> sent.size() >= 3);
        assertEquals(boxCodes("2", "1", "ok"), sent.stream().map(java.util.Arrays::toString).collect(java.util.stream.Collectors.toList())); // channel 21, then OK
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what opened before
        channels.findViewById(R.id.go_to_stb_btn).performClick(); // 遥控器: the box's remote
        Intent remote = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(remote), remote != null && remote.getComponent() != null);
        View icon = channels.findViewById(R.id.search_bar_right_icon);
        assertTrue("the search icon " + icon.getWidth() + " px", icon.isShown() && Math.min(icon.getWidth(), icon.getHeight()) >= Screens.finger(icon.getResources()));
        com.xiaomi.mitv.phone.assistant.AssistantJobsTest.showsItsWord(icon); // its word readable on its picture, and spoken
        icon.performClick(); // the search icon: a field that says what it searches
        String hint = String.valueOf(((TextView) channels.findViewById(R.id.search_edit)).getHint());
        assertTrue(hint, channels.findViewById(R.id.search_edit).isShown() && !hint.startsWith("Epg "));
    }

    /**
     * Saves the user's set-top box remote (its code set fetched from the IR code stand-in, on lineup 1001) and chooses
     * it as the set-top box picker (E2) does; returns the patterns the phone's emitter sends from then on.
     */
    private List<int[]> chooseSetTopBoxRemote() throws Exception {
        IrCodeServer codes = IrCodeServer.start();
        ServerConfig.setServer(codes.baseUrl());
        RemoteDevice[] box = new RemoteDevice[1];
        IRManager2.sendRemoteCode(VendorCommon.VENDOR_ID_MI, 2, 20, "Sonora", "stb_20_a", (ok, loaded) -> box[0] = loaded);
        settleUntil(() -> box[0] != null);
        codes.stop();
        ServerConfig.setServer(server.url());
        ((MatchRecord) box[0].device).setLineupId("1001");
        DeviceModelManager.getInstance().addDevice(box[0]);
        DeviceModelManager.getInstance().selectDeviceById(box[0].remoteId);
        return ShadowIrEmitter.patterns;
    }

    /** The box's IR codes for these keys, as the emitter sends them. */
    private static List<String> boxCodes(String... keyNames) throws Exception {
        org.json.JSONObject keys = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                "src/main/assets/ir_local/code_mi_stb_20_a.json")), StandardCharsets.UTF_8)).getJSONObject("data").getJSONObject("key");
        List<String> codes = new ArrayList<>();
        for (String key : keyNames) {
            codes.add("[" + keys.getString(key).replace(",", ", ") + "]");
        }
        return codes;
    }

    /**
     * E5: a channel's week schedule (EPGWeekActivity) shows today's programmes that the stand-in serves for it, under its
     * day tabs, with the indicator under today's tab; with no set-top box yet, the on-air showing's 换台 opens a popup
     * that asks (its question, Cancel and agree, on 48 dp buttons) to add the box, whose agree opens the box's setup.
     */
    @Test
    public void e5ChannelWeekSchedule() throws Exception {
        EPGWeekActivity week = cardsWeek(guideTab());
        assertNotNull(shows(week, "新闻联播"));
        for (View target : new View[] {week.findViewById(R.id.go_to_stb_btn), (View) shows(week, week.getString(R.string.epg_change_channel)).getParent()}) { // 遥控器, the on-air showing's 换台: a finger's size
            assertTrue(target.getWidth() + "x" + target.getHeight() + " px", Math.min(target.getWidth(), target.getHeight()) >= Screens.finger(target.getResources()));
        }
        View days = week.findViewById(R.id.week_title), pager = week.findViewById(R.id.week_pageviewer);
        assertTrue(days.getBottom() + " " + pager.getTop(), days.getHeight() > 0 && days.getBottom() <= pager.getTop());
        View today = ((ViewGroup) ((ViewGroup) days).getChildAt(0)).getChildAt(0), line = ((ViewGroup) days).getChildAt(1); // the tab row's first tab; the indicator
        int[] tab = new int[2], at = new int[2];
        today.getLocationOnScreen(tab);
        line.getLocationOnScreen(at);
        int middle = at[0] + line.getWidth() / 2;
        assertTrue("indicator's middle at " + middle + ", today's tab at " + tab[0], line.getWidth() > 0 && middle >= tab[0] && middle <= tab[0] + today.getWidth());
        ((View) shows(week, week.getString(R.string.epg_change_channel)).getParent()).performClick(); // no box yet: the popup asks to add it
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int height = ask.getWindow().getAttributes().height; // the popup's window, as PopupDialog sizes it
        ask.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        ask.getWindow().getDecorView().layout(0, 0, pager.getWidth(), height);
        for (int id : new int[] {R.id.popup_title_textview, R.id.disagree_button, R.id.agree_button}) {
            TextView shown = ask.findViewById(id);
            shown.getLocationInWindow(at);
            assertTrue(shown.getText() + " at " + at[1] + ", " + shown.getHeight() + " px high in " + height, shown.isShown() && shown.length() > 0 && at[1] >= 0 && at[1] + shown.getHeight() <= height
                    && (id == R.id.popup_title_textview || shown.getHeight() >= Screens.finger(shown.getResources())));
        }
        ask.findViewById(R.id.agree_button).performClick();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * E4/E9: signed in, the detail of a programme that the guide tab's entry opens shows its three tab labels above
     * the pager, within a 360dp phone's width; a tap on Comments shows the comments tab, marked, with its input bar; a blank comment is refused (a toast,
     * nothing sent), two typed comments reach the stand-in and show in the tab's lists with their count; tapping
     * one's agree mark votes for it on the stand-in and shows the count; back on the detail later, the hot and the
     * latest comments show under their titles, another user's new one too, though a garbage collection comes between
     * the query and the answer.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void e9PostAndVoteOnProgrammeComment() throws Exception {
        Screens.signIn("7", "小明");
        FragmentActivity main = guideTab();
        android.app.Activity detail = entry(main, "在播电影"); // what CCTV-6 shows now: 城南旧事
        View pager = detail.findViewById(R.id.content_pager);
        int[] at = new int[2];
        pager.getLocationOnScreen(at);
        int pagerTop = at[1];
        assertTrue(detail.findViewById(R.id.pager_title).getGlobalVisibleRect(new android.graphics.Rect()));
        for (int tab : new int[] {R.string.channel, R.string.app_detail_info, R.string.app_detail_comments}) {
            TextView label = Screens.findText(detail.getWindow().getDecorView(), detail.getString(tab));
            label.getLocationOnScreen(at);
            assertTrue(detail.getString(tab) + " at " + at[1] + ", pager at " + pagerTop, at[1] + label.getHeight() <= pagerTop);
            assertTrue(detail.getString(tab) + " at x " + at[0], at[0] >= 0 && at[0] + label.getWidth() <= pager.getWidth());
            assertTrue(detail.getString(tab) + " on one line", label.getLineCount() == 1);
        }
        for (int tab : new int[] {R.string.app_detail_info, R.string.app_detail_comments}) { // named, not by their resource names
            assertTrue(detail.getString(tab), !detail.getString(tab).equalsIgnoreCase(detail.getResources().getResourceEntryName(tab).replace('_', ' ')));
        }
        View content = (View) detail.findViewById(R.id.pager_title).getParent(); // dragged up over the header, the comments hide it
        assertEquals(0xFF, Screens.drawnColour(content.getBackground()) >>> 24);
        View window = detail.getWindow().getDecorView(), actionBar = detail.findViewById(R.id.actionbar);
        touch(window, window.getWidth() / 2, pagerTop + 100, 0, -pagerTop); // the comments dragged up: their tabs stop below the bar
        int[] barAt = new int[2];
        actionBar.getLocationOnScreen(barAt);
        for (int tab : new int[] {R.string.app_detail_info, R.string.app_detail_comments}) {
            Screens.findText(window, detail.getString(tab)).getLocationOnScreen(at);
            assertTrue(detail.getString(tab) + " at " + at[1] + ", the bar's bottom at " + (barAt[1] + actionBar.getHeight()), at[1] >= barAt[1] + actionBar.getHeight());
        }
        Screens.findText(detail.getWindow().getDecorView(), detail.getString(R.string.app_detail_comments)).performClick();
        settle();
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
        assertTabStrip(detail.findViewById(R.id.pager_title), pager, 2); // Comments marked as the current tab
        ProgressView bar = Screens.first(detail.getWindow().getDecorView(), ProgressView.class, v -> true);
        assertTrue(bar.isShown());
        bar.getInputEdit().setText("  ");
        bar.sendButton.performClick();
        assertEquals(detail.getString(R.string.video_comment_reply_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.comments().size());
        TextView posted = null;
        for (String text : new String[] {"好看", "同感"}) {
            bar.getInputEdit().setText(text);
            bar.sendButton.performClick();
            posted = shows(detail, text);
            assertNotNull(posted);
        }
        assertEquals("p_film", server.comments().get(1).get("programid").getAsString());
        assertEquals("小明", server.comments().get(1).get("owner_nickname").getAsString());
        assertNotNull(shows(detail, detail.getString(R.string.epg_latest_comment_list_title, 2)));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a second on, as drawn: the pager has scrolled to the comments
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        EPGProgramCommentItem row = Screens.first(window, EPGProgramCommentItem.class, r -> "同感".equals(r.getComment().text_content)
                && r.findViewById(R.id.agree_icon).getGlobalVisibleRect(new android.graphics.Rect())); // the posted comment whose vote shows
        android.widget.ImageView mark = row.findViewById(R.id.agree_icon);
        assertTrue("Like reads " + Screens.readsOnItsPicture(mark), Screens.readsOnItsPicture(mark) >= 4.5);
        assertEquals("Like", mark.getContentDescription());
        mark.getLocationInWindow(at);
        touch(window, at[0] + mark.getWidth() / 2, at[1] + mark.getHeight() / 2, 0, 0); // a tap on the vote's mark, where it shows
        assertEquals("a reply begun", "", bar.getInputEdit().getText().toString());
        TextView agree = row.findViewById(R.id.agree_count);
        settleUntil(() -> "1".contentEquals(agree.getText()));
        assertEquals("1", agree.getText().toString());
        assertEquals(1, server.comments().get(1).get("agree_count").getAsInt());
        assertEquals("Liked", mark.getContentDescription()); // its word and name turned, readable
        assertTrue("Liked reads " + Screens.readsOnItsPicture(mark), Screens.readsOnItsPicture(mark) >= 4.5);
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/epg/comment/save-comment").openConnection();
        http.setDoOutput(true); // another user's comment, from another phone
        http.getOutputStream().write("{\"owner_id\":\"u2\",\"owner_nickname\":\"Lin\",\"programid\":\"p_film\",\"text_content\":\"好片\"}".getBytes(StandardCharsets.UTF_8));
        http.getInputStream().close();
        android.app.Activity again;
        synchronized (server) { // back later; the guide answers only once let go: a collection comes between the query and the answer
            again = entry(main, "在播电影");
            Screens.findText(again.getWindow().getDecorView(), again.getString(R.string.app_detail_comments)).performClick();
            Screens.collect();
        }
        View comments = again.findViewById(R.id.scroll_view); // the hot and the latest comments, each under its title, the other user's too
        settleUntil(() -> again.findViewById(R.id.hot_comment_list_title).isShown() && ((TextView) again.findViewById(R.id.latest_comment_list_title)).length() > 0);
        assertEquals("a blank or placeholder line", null, Screens.first(comments, TextView.class, t -> t.isShown() && (t.length() == 0 || t.getText().toString().startsWith("Epg "))));
        assertNotNull(server.requests.toString(), shows(again, "好片"));
    }

    /** E9: with four hot comments, the detail's comments tab and the comment page each show the hot title and More, a finger high, named and readable; tapped, the fourth hot comment shows. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void e9MoreShowsTheFourthHotComment() throws Exception {
        for (int i = 1; i <= 4; i++) { // other users' comments; the hot list shows the first posted last
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/epg/comment/save-comment").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(("{\"owner_id\":\"u" + i + "\",\"programid\":\"p_film\",\"text_content\":\"热评" + i + "\"}").getBytes(StandardCharsets.UTF_8));
            http.getInputStream().close();
        }
        android.app.Activity detail = entry(guideTab(), "在播电影");
        Screens.findText(detail.getWindow().getDecorView(), detail.getString(R.string.app_detail_comments)).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a second on, as drawn: the pager has scrolled to the comments
        detail.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888)));
        android.app.Activity page = open(com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGCommentActivity.class, new Intent().putExtra("PROGRAM_ID", "p_film").putExtra("PROGRAM_NAME", "城南旧事")); // nothing in the app opens it yet
        for (android.app.Activity screen : new android.app.Activity[] {detail, page}) {
            View window = screen.getWindow().getDecorView(), hot = screen.findViewById(R.id.hot_comment_list), more = screen.findViewById(R.id.more_hot_comment_collapse_group);
            android.widget.ImageView icon = screen.findViewById(R.id.more_hot_comment_collapse_icon);
            settleUntil(() -> more.isShown() && ((TextView) screen.findViewById(R.id.latest_comment_list_title)).length() > 0); // both lists in: the loading view, over them till then, gone
            assertNotNull(shows(screen, screen.getString(R.string.epg_hot_comment_list_title)));
            more.requestRectangleOnScreen(new android.graphics.Rect(0, 0, more.getWidth(), more.getHeight()), true); // scrolled down to it
            Screens.layOut(window);
            assertTrue("More " + icon.getHeight() + " px high, reads " + (icon.getDrawable() == null ? 0 : Screens.readsOnItsPicture(icon)), icon.getHeight() >= Screens.finger(icon.getResources()) && Screens.readsOnItsPicture(icon) >= 4.5);
            assertEquals("More", icon.getContentDescription());
            assertEquals(null, Screens.findText(hot, "热评1"));
            int[] at = new int[2];
            more.getLocationInWindow(at);
            touch(window, at[0] + more.getWidth() / 2, at[1] + more.getHeight() / 2, 0, 0);
            Screens.layOut(window);
            TextView fourth = Screens.findText(hot, "热评1");
            assertNotNull(screen + ": the fourth not listed, " + icon.getContentDescription(), fourth);
            fourth.requestRectangleOnScreen(new android.graphics.Rect(0, 0, fourth.getWidth(), fourth.getHeight()), true);
            assertTrue(screen + ": the fourth not shown", fourth.getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    /**
     * E8: in the global home (US) the user screen's bookings row opens a page that says none is booked; booking two coming programmes on the week page sets their alarms; at an alarm the receiver raises the
     * notification, and a toast tells each booking; the bookings row now lists both; a booking opens its programme's
     * showings, which its four filters (on top, each labelled on one line) narrow (to none: the empty word) or widen.
     */
    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the buttons' art as drawn
    public void e8BookingRaisesNotificationAtAlarm() throws Exception {
        Screens.onWifi(); // offline, the user screen's rows open a dialog
        android.app.Activity launcher = Screens.startLauncher(XMRCApplication.getInstance()).get(); // hands over to the global home
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.btn_user).performClick();
        android.app.Activity user = opened(home);
        View row = Screens.findText(user.getWindow().getDecorView(), user.getString(R.string.my_appointment));
        while (row.getTag() == null) row = (View) row.getParent(); // the row of the text, which carries a tag
        row.performClick();
        android.app.Activity empty = opened(user); // none booked yet: the page says so
        Screens.layOut(empty.getWindow().getDecorView());
        TextView word = Screens.findText(empty.getWindow().getDecorView(), empty.getString(R.string.no_content_hint));
        assertTrue(word != null && word.getHeight() > 0);
        EPGWeekActivity week = open(EPGWeekActivity.class, channelWeek());
        String bookable = week.getString(R.string.epg_bookable);
        settleUntil(() -> texts(week.getWindow().getDecorView(), new ArrayList<>()).stream().filter(t -> bookable.contentEquals(t.getText())).count() >= 2); // the week's showings, once the guide's answer is in
        List<TextView> buttons = new ArrayList<>();
        for (TextView t : texts(week.getWindow().getDecorView(), new ArrayList<>())) {
            if (bookable.contentEquals(t.getText())) buttons.add(t);
        }
        List<String> titles = new ArrayList<>();
        for (TextView button : buttons.subList(buttons.size() - 2, buttons.size())) {
            titles.add(((TextView) ((View) button.getParent().getParent()).findViewById(R.id.event_title)).getText().toString());
            ((View) button.getParent()).performClick();
            assertTrue(button.getText() + " on its art: " + contrast(button), week.getString(R.string.epg_booked).contentEquals(button.getText()) && contrast(button) > 64);
            assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains(week.getString(R.string.epg_booked)));
        }
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) week.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        alarms.getScheduledAlarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) week.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());
        String text = String.valueOf(Shadows.shadowOf(notifications).getAllNotifications().get(0).extras.get(Notification.EXTRA_TEXT));
        assertTrue(text, titles.stream().anyMatch(text::contains));
        assertNotNull(notifications.getNotificationChannel(Shadows.shadowOf(notifications).getAllNotifications().get(0).getChannelId())); // a phone drops one with no channel
        row.performClick();
        android.app.Activity bookings = opened(user);
        assertTrue(bookings instanceof EPGMyBookingsActivity);
        assertNotNull(shows(bookings, titles.get(0)));
        assertNotNull(shows(bookings, titles.get(1)));
        // a booking opens its programme's showings (EPGProgramBookActivity), the booked ones; on a 360dp phone its four
        // filters lie on top, above the list; a tap on each shows its choices, and the first (all) widens the list
        ListView booked = bookings.findViewById(R.id.listview);
        Screens.layOut(bookings.getWindow().getDecorView());
        android.widget.ImageView arrow = Screens.first(booked, android.widget.ImageView.class, v -> v.getId() == R.id.btn_goto_booking_detail); // a row's go-to arrow, with its picture
        assertTrue("the go-to arrow " + arrow.getWidth() + "x" + arrow.getHeight() + " px", arrow.isShown() && arrow.getDrawable() != null && arrow.getHeight() > 0);
        View first = shows(bookings, titles.get(0));
        booked.performItemClick(first, booked.getPositionForView(first), 0);
        android.app.Activity book = opened(bookings);
        View commonBar = book.findViewById(R.id.actionbar); // fills the platform's bar: no dark strip above or below it
        assertEquals(((View) commonBar.getParent()).getHeight(), commonBar.getHeight());
        ListView showings = book.findViewById(R.id.book_event_list);
        settleUntil(() -> showings.getCount() > 0);
        int count = showings.getCount();
        // the booked ones at a time of day that holds none (night first; two bookings leave one of three free): its empty word
        for (int slot = 3; slot > 0 && showings.getCount() > 0; slot--) {
            book.findViewById(R.id.time_filter).performClick();
            settle();
            ListView times = book.findViewById(R.id.filter_item_list);
            times.performItemClick(times.getChildAt(slot), slot, 0);
            settle();
        }
        TextView none = Screens.findText(book.getWindow().getDecorView(), book.getString(R.string.no_program));
        assertTrue(showings.getCount() == 0 && none != null && none.getHeight() > 0);
        int[] at = new int[2], listAt = new int[2];
        showings.getLocationOnScreen(listAt);
        for (int id : new int[] {R.id.channel_filter, R.id.date_filter, R.id.time_filter, R.id.booking_filter}) {
            View filter = book.findViewById(id);
            filter.getLocationOnScreen(at);
            assertTrue(filter.getHeight() + " px high at " + at[1] + ", the list at " + listAt[1], filter.getGlobalVisibleRect(new android.graphics.Rect()) && at[1] + filter.getHeight() <= listAt[1]);
            TextView label = Screens.first(filter, TextView.class, View::isShown);
            assertEquals(label.getText().toString(), 1, label.getLineCount()); // a word, on one line
            filter.performClick();
            settle();
            ListView choices = book.findViewById(R.id.filter_item_list);
            assertTrue(choices.isShown() && choices.getChildCount() > 0);
            choices.performItemClick(choices.getChildAt(0), 0, 0);
            settle();
            assertTrue(!choices.isShown());
        }
        assertTrue(count + " booked, " + showings.getCount() + " in all", showings.getCount() > count);
        TextView all = book.findViewById(11111); // the bar's 全部取消预约 (or 全部预约): a finger's size, readable on its art; the filters a finger's height
        assertTrue(all.getText() + " " + all.getWidth() + "x" + all.getHeight() + " px, the filters " + book.findViewById(R.id.channel_filter).getHeight() + " px high",
                Math.min(all.getWidth(), all.getHeight()) >= Screens.finger(all.getResources()) && book.findViewById(R.id.channel_filter).getHeight() >= Screens.finger(all.getResources()));
        assertReads(all);
        all.performClick(); // book all its showings, then cancel all: alarms are left for the other bookings only
        all.performClick();
        assertEquals(all.getText().toString(), EPGBookManager.getInstance().bookedEvents.size(), alarms.getScheduledAlarms().size());
    }

    /**
     * E8/E10: a programme favourited and booked from its detail (a showing's 预约 on the channel tab); the app is closed
     * (a new start forgets what it held); at the alarm, the notification opens the programme's detail, which shows it
     * still favourite, and its tap takes it out of the favourites.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void e8NotificationOpensTheBookedProgrammeStillFavourite() throws Exception {
        newStart(); // not the bookings an earlier test left in this sandbox
        EPGDetailActivityV53 detail = (EPGDetailActivityV53) entry(guideTab(), "在播电影");
        detail.findViewById(R.id.btn_action).performClick();
        ListView showings = Screens.first(detail.getWindow().getDecorView(), ListView.class, View::isShown);
        showings.setSelection(showings.getCount() - 1);
        TextView book = shows(detail, detail.getString(R.string.epg_bookable));
        Screens.layOut(detail.getWindow().getDecorView());
        book.performClick();
        assertEquals(detail.getString(R.string.epg_booked), book.getText().toString());
        newStart();
        Shadows.shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = Shadows.shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        EPGDetailActivityV53 opened = open(EPGDetailActivityV53.class, Shadows.shadowOf(shown.contentIntent).getSavedIntent());
        assertNotNull(shows(opened, "CCTV-6"));
        View favourite = opened.findViewById(R.id.btn_action);
        assertEquals(opened.getString(R.string.fav_cancel), String.valueOf(favourite.getContentDescription()));
        favourite.performClick();
        assertTrue(!FavoriteManager.getInstance().isFavorite("p_film") && opened.getString(R.string.fav).contentEquals(favourite.getContentDescription()));
    }

    /** A new start of the app: the guide's managers, the favourites and the bookings it held are forgotten (they are read again from what it saved). */
    private static void newStart() {
        for (String held : new String[] {"epgManager", "currentProgram"}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(AppConfig.class, held, null);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(FavoriteManager.class, "loaded", false);
        org.robolectric.util.ReflectionHelpers.setStaticField(EPGBookManager.class, "instance", null);
    }

    /**
     * E7: the search page shows its one bar (no platform bar above its search bar) and the hot programmes under its
     * search box, with its hint (on a 360dp phone), each once under its title, the hot channels under theirs (48dp tall), and no clear
     * icon till something is typed, nor any search icon (the keyboard's search key searches); a keyword typed in its search bar shows the loading view, then lists the matching
     * programmes at the top, the history and hot lists hidden; a keyword that finds nothing shows the no-results word;
     * the clear icon brings back the hot lists and the titled search history. A programme's row shows no 换台, and a tap on its name opens its detail; a hot HD
     * channel's row shows its HD mark and its 换台, which sends the channel's number, then OK, to the chosen box by IR.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void e7SearchByKeyword() throws Exception {
        List<int[]> sent = chooseSetTopBoxRemote();
        EPGSearchActivity search = (EPGSearchActivity) entry(guideTab(), "搜索");
        int[] hot = new int[2], at = new int[2];
        shows(search, "足球之夜").getLocationOnScreen(hot);
        android.widget.EditText box = search.findViewById(R.id.search_edit);
        box.getLocationOnScreen(at);
        assertTrue("search box at " + at[1] + ", the hot programmes at " + hot[1], box.isShown() && box.getHeight() > 0 && at[1] + box.getHeight() <= hot[1]);
        assertTrue(search.getActionBar() == null && search.getString(R.string.epg_search_box_hint).contentEquals(box.getHint()));
        ViewGroup hotPrograms = search.findViewById(R.id.hot_programs_panel), hotChannels = search.findViewById(R.id.hot_channels_panel);
        settleUntil(() -> hotChannels.getChildCount() > 0); // the hot channels: an answer of their own
        int once = 0;
        for (int i = 0; i < hotPrograms.getChildCount(); i++) once += "足球之夜".contentEquals(((TextView) hotPrograms.getChildAt(i)).getText()) ? 1 : 0;
        assertEquals("the hot programmes listed once", 1, once);
        int chip = Math.min(hotPrograms.getChildAt(0).getHeight(), hotChannels.getChildAt(0).getHeight());
        assertTrue("a hot chip " + chip + " px tall", chip >= Screens.finger(search.getResources()));
        assertTrue("a hot chip's word on its art: " + contrast((TextView) hotPrograms.getChildAt(0)), contrast((TextView) hotPrograms.getChildAt(0)) > 64);
        assertTrue(shows(search, search.getString(R.string.hot_programs)).getHeight() > 0 && shows(search, search.getString(R.string.hot_channels)).getHeight() > 0 && hotChannels.getChildCount() > 0);
        View cancel = search.findViewById(R.id.edit_cancel);
        assertTrue("the clear icon before anything is typed", !cancel.isShown());
        box.setText("城南");
        settle(); // the hints for what was typed
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue("loading while the search runs", cancel.isShown() && search.mLoadingView.isShown());
        Screens.layOut(search.getWindow().getDecorView());
        assertTrue("a search icon that does nothing", !search.findViewById(R.id.search_bar_right_icon).isShown()); // the keyboard's search key searches
        for (int id : new int[] {R.id.back, R.id.edit_cancel}) { // the search bar's back and clear icons: a finger's size
            View icon = search.findViewById(id);
            assertTrue(icon.getResources().getResourceEntryName(id) + " " + icon.getWidth() + "x" + icon.getHeight() + " px", icon.isShown() && Math.min(icon.getWidth(), icon.getHeight()) >= Screens.finger(icon.getResources()));
        }
        assertEquals(search.getString(R.string.back), search.findViewById(R.id.back).getContentDescription()); // its back spoken, as every back
        android.widget.ImageView clear = (android.widget.ImageView) cancel; // its clear: Clear on its picture, named so
        assertTrue(Screens.readsOnItsPicture(clear) + " " + clear.getContentDescription(), Screens.readsOnItsPicture(clear) >= 4.5 && "Clear".contentEquals(clear.getContentDescription()));
        View results = search.findViewById(R.id.search_result_listview);
        settleUntil(() -> Screens.findText(results, "城南旧事") != null);
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/search/programs?") && r.contains("keyword=%E5%9F%8E%E5%8D%97&")));
        assertNotNull(Screens.findText(results, "城南旧事"));
        Screens.layOut(search.getWindow().getDecorView());
        View film = Screens.findText(results, "城南旧事");
        while (!(film instanceof EPGSearchResultItem)) film = (View) film.getParent();
        assertTrue("换台 on a programme's row", !film.findViewById(R.id.change_channel_group).isShown());
        assertOpensDetail(film.findViewById(R.id.program_name));
        View bar = search.findViewById(R.id.searchbar);
        int[] listAt = new int[2];
        results.getLocationOnScreen(listAt);
        bar.getLocationOnScreen(at);
        assertTrue("results at " + listAt[1] + ", the search bar's bottom at " + (at[1] + bar.getHeight()), listAt[1] == at[1] + bar.getHeight()
                && !search.findViewById(R.id.history_listview).isShown() && !search.findViewById(R.id.hot_programs_panel).isShown());
        box.setText("无此节目xyz");
        settle();
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TextView none = shows(search, search.getString(R.string.error_no_results));
        assertTrue(none != null && none.getHeight() > 0 && !results.isShown());
        cancel.performClick(); // back to the hot lists, with the search history
        TextView history = shows(search, search.getString(R.string.search_history));
        Screens.layOut(search.getWindow().getDecorView());
        assertTrue(history.getHeight() > 0 && Screens.findText(search.findViewById(R.id.history_listview), "城南") != null && box.getText().length() == 0);
        android.widget.ImageView mark = ((View) Screens.findText(search.findViewById(R.id.history_listview), "清除搜索记录").getParent()).findViewById(R.id.image); // the same Clear beside the history's clear row, shown whole
        assertTrue(mark.getWidth() + " px", Screens.readsOnItsPicture(mark) >= 4.5 && mark.getWidth() >= mark.getDrawable().getIntrinsicWidth());
        hotChannels.getChildAt(1).performClick(); // a hot HD channel lists its channel
        Screens.layOut(search.getWindow().getDecorView());
        View change = Screens.first(results, View.class, v -> v.getId() == R.id.change_channel_group && v.isShown()), hd = ((View) change.getParent()).findViewById(R.id.hd_icon);
        change.getLocationOnScreen(at);
        assertTrue("换台 of " + change.getWidth() + "x" + change.getHeight() + " at " + at[0] + ", after the HD mark", Math.min(change.getWidth(), change.getHeight()) >= Screens.finger(change.getResources())
                && at[0] + change.getWidth() <= results.getWidth() && hd.isShown() && hd.getBackground() != null);
        String number = ((TextView) ((View) change.getParent()).findViewById(R.id.channel_num)).getText().toString();
        sent.clear();
        change.performClick();
        settleUntil(() -> sent.size() > number.length());
        List<String> keys = new ArrayList<>(List.of(number.split("")));
        keys.add("ok");
        assertEquals(boxCodes(keys.toArray(new String[0])), sent.stream().map(java.util.Arrays::toString).collect(java.util.stream.Collectors.toList()));
    }

    /**
     * E6: the hot-programme list a home card opens (mirc://category/eventlist, mode top) shows what is on the most now;
     * on a 360dp phone its tab strip lies above the pager, its eight labels apart, and a tap on each shown label opens
     * its page, marked (the film tab: the stand-in's film); its bar shows its search icon; its 遥控器 asks to add a box.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void e6HotEventList() throws Exception {
        FragmentActivity main = guideTab();
        EPGEventListActivity list = (EPGEventListActivity) entry(main, "热播");
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/stat/top?")));
        Screens.layOut(list.getWindow().getDecorView()); // room for the three hot programmes
        assertNotNull(shows(list, "足球之夜"));
        for (int i = list.titles.length - 1; i >= 0; i--) {
            tapShown(list, list.titles[i].toString());
            assertEquals(i, list.viewPager.getCurrentItem());
            assertTabStrip(list.findViewById(R.id.program_page_title), list.viewPager, i);
        }
        tapShown(list, "电影");
        assertNotNull(shows(list, "城南旧事"));
        assertTrue("the list's search icon", list.findViewById(R.id.search_bar_right_icon).isShown());
        list.findViewById(R.id.go_to_stb_btn).performClick(); // 遥控器, with no box yet: the popup asks to add it
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("遥控器 opened " + ask, ask != null && ask.isShowing() && !list.findViewById(R.id.search_edit).isShown());
        // the entries row's category card (category_id movie, category_gre movie): the films' events only
        EPGEventListActivity films = (EPGEventListActivity) entry(main, "电影");
        assertNotNull(shows(films, "城南旧事"));
        assertEquals(null, Screens.first(films.getWindow().getDecorView(), TextView.class, t -> "家有儿女".contentEquals(t.getText()) && t.getGlobalVisibleRect(new android.graphics.Rect())));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/category/events?") && r.contains("category=movie&genre=movie")));
    }

    /** Taps the programme's name where it shows in its row: the detail of that programme opens. */
    private static void assertOpensDetail(TextView programme) throws Exception {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what opened before
        int[] at = new int[2];
        programme.getLocationInWindow(at);
        touch(programme.getRootView(), at[0] + programme.getWidth() / 2, at[1] + programme.getHeight() / 2, 0, 0);
        Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(programme.getText() + " opened " + detail, detail != null && EPGDetailActivityV53.class.getName().equals(detail.getComponent().getClassName())
                && programme.getText().toString().equals(detail.getStringExtra("PROGRAM_NAME")));
    }

    /** Taps the label, once it is shown on the screen. */
    private static void tapShown(android.app.Activity screen, String label) throws Exception {
        TextView view = shows(screen, label);
        assertTrue(label + " not shown", view != null && view.getGlobalVisibleRect(new android.graphics.Rect()));
        view.performClick();
        settle();
    }

    /** The tab strip (PagerTitleV2: its tab row, then its indicator) lies above the pager, its labels apart, the indicator under the current tab. */
    private static void assertTabStrip(View strip, View pager, int current) {
        int[] at = new int[2], pagerAt = new int[2];
        pager.getLocationOnScreen(pagerAt);
        ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        View line = ((ViewGroup) strip).getChildAt(1);
        int lastRight = Integer.MIN_VALUE;
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView tab = (TextView) row.getChildAt(i);
            tab.getLocationOnScreen(at);
            assertTrue(tab.getText() + " at " + at[1] + ", pager at " + pagerAt[1], tab.getHeight() > 0 && at[1] + tab.getHeight() <= pagerAt[1]);
            int left = at[0] + tab.getTotalPaddingLeft() + (int) tab.getLayout().getLineLeft(0); // where its text is drawn
            assertTrue(tab.getText() + " runs into the label before it", left > lastRight);
            lastRight = at[0] + tab.getTotalPaddingLeft() + (int) Math.ceil(tab.getLayout().getLineRight(0));
        }
        View tab = row.getChildAt(current);
        tab.getLocationOnScreen(at);
        int[] lineAt = new int[2];
        line.getLocationOnScreen(lineAt);
        int middle = lineAt[0] + line.getWidth() / 2;
        assertTrue("indicator " + line.getWidth() + " px wide, its middle at " + middle + ", the tab at " + at[0],
                line.getWidth() > 0 && line.getHeight() > 0 && line.isShown() && middle >= at[0] && middle <= at[0] + tab.getWidth());
    }

    /** The lightness of a button's word less its art's (a plain placeholder of one colour), 0 to 255. */
    private static int contrast(TextView button) {
        android.graphics.Bitmap art = ((android.graphics.drawable.BitmapDrawable) button.getBackground()).getBitmap();
        return Math.abs(Screens.lightness(button.getCurrentTextColor()) - Screens.lightness(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)));
    }

    /** The lightness of the bar's back, as drawn on the screen, less the bar's beside it (in its view's corner), 0 to 255. */
    private static int backContrast(android.app.Activity screen) {
        View window = screen.getWindow().getDecorView(), back = screen.findViewById(R.id.btn_back_icon);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        back.getLocationInWindow(at);
        return Math.abs(Screens.lightness(drawn.getPixel(at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2)) - Screens.lightness(drawn.getPixel(at[0] + 1, at[1] + 1)));
    }

    /** E4: the programme detail a card opens loads the programme from the stand-in and lists its showings, bookable, the one on air to switch to (its word readable), with no blank line. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the buttons' art as drawn
    public void e4ProgrammeDetail() throws Exception {
        EPGDetailActivityV53 detail = (EPGDetailActivityV53) entry(guideTab(), "在播电影");
        assertNotNull(shows(detail, "CCTV-6"));
        settleUntil(() -> Screens.first(detail.getWindow().getDecorView(), TextView.class, t -> t.getId() == R.id.btn_book && t.isShown()) != null); // the showings: an answer of their own
        TextView change = Screens.first(detail.getWindow().getDecorView(), TextView.class, t -> t.getId() == R.id.btn_book && t.isShown());
        Screens.layOut(detail.getWindow().getDecorView());
        assertTrue(change.getText() + " on its art: " + contrast(change) + ", " + change.getWidth() + "x" + change.getHeight() + " px", detail.getString(R.string.epg_change_channel).contentEquals(change.getText())
                && contrast(change) > 64 && Math.min(change.getWidth(), change.getHeight()) >= Screens.finger(change.getResources()));
        assertTrue("the back on its bar: " + backContrast(detail), backContrast(detail) > 64);
        ListView showings = Screens.first(detail.getWindow().getDecorView(), ListView.class, View::isShown); // the channel tab's showings, by day
        showings.setSelection(showings.getCount() - 1); // the user scrolls to the later days' showings (tonight's may all be past)
        assertNotNull(shows(detail, detail.getString(R.string.epg_bookable)));
        assertEquals("a blank line in the showings", null, Screens.first(showings, TextView.class, t -> t.isShown() && t.length() == 0));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/program/detail?") && r.contains("program=p_film")));
        assertNotNull(shows(detail, "CCTV-6"));
        for (int tab : new int[] {R.string.app_detail_info, R.string.app_detail_comments}) { // each tab laid out as it opens
            Screens.findText(detail.getWindow().getDecorView(), detail.getString(tab)).performClick();
            settle();
            Screens.layOut(detail.getWindow().getDecorView());
        }
        assertNotNull(detail.findViewById(R.id.latest_comment_list));
    }

    /**
     * E4's switch: the detail's change-channel button sends the programme's channel number, then OK, to the chosen box
     * by IR; its remote button (遥控器) lies below the bar, and opens the box's remote.
     */
    @Test
    public void e4DetailSwitchesTheBoxToTheChannelByIr() throws Exception {
        List<int[]> sent = chooseSetTopBoxRemote();
        EPGDetailActivityV53 detail = (EPGDetailActivityV53) entry(guideTab(), "在播电影");
        assertNotNull(shows(detail, "CCTV-6"));
        Screens.layOut(detail.getWindow().getDecorView());
        View remote = detail.findViewById(R.id.go_to_stb_btn), bar = detail.findViewById(R.id.actionbar);
        int[] at = new int[2], barAt = new int[2];
        remote.getLocationOnScreen(at);
        bar.getLocationOnScreen(barAt);
        assertTrue("遥控器 at " + at[1] + ", the bar's bottom at " + (barAt[1] + bar.getHeight()), remote.isShown() && at[1] >= barAt[1] + bar.getHeight());
        for (int id : new int[] {R.id.btn_change_channel, R.id.btn_cast_screen, R.id.go_to_stb_btn}) { // the header's 换台 and 投屏, 遥控器: a finger's size
            View button = detail.findViewById(id);
            assertTrue(((TextView) button).getText() + " " + button.getWidth() + "x" + button.getHeight() + " px", Math.min(button.getWidth(), button.getHeight()) >= Screens.finger(button.getResources()));
        }
        remote.performClick();
        Intent box = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(box), box != null && box.getComponent() != null);
        sent.clear();
        detail.findViewById(R.id.btn_change_channel).performClick();
        settleUntil(() -> sent.size() >= 2);
        assertEquals(boxCodes("6", "ok"), sent.stream().map(java.util.Arrays::toString).collect(java.util.stream.Collectors.toList()));
    }

    /** E2: the set-top box picker lists the user's boxes; tapping one makes its lineup the guide's and reloads its channels. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the box names' real heights
    public void e2PickTheSetTopBoxLineup() throws Exception {
        MatchRecord box = new MatchRecord(null, 2, 7, "示例机顶盒", 0, "m1", "1");
        box.setLineupId("1001");
        DeviceModelManager.getInstance().addDevice(new RemoteDevice("客厅机顶盒", 2, box));
        EPGSelectSTBActivity picker = open(EPGSelectSTBActivity.class, new Intent());
        TextView row = shows(picker, "客厅机顶盒");
        assertNotNull(row);
        ListView list = picker.findViewById(R.id.epg_stb_listview);
        assertTrue(((View) row.getParent()).getHeight() >= Screens.finger(row.getResources())); // the box's row (as in the launcher's box panel), a finger high
        list.performItemClick(row, 0, 0);
        settleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/epg/channels?") && r.contains("lineup=1001")));
        assertEquals("1001", AppConfig.getEpgManager().getLineupId());
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/epg/channels?") && r.contains("lineup=1001")));
        assertTrue(picker.isFinishing());
    }

    /** E11: the episode pager, opened from a series' info tab on its detail page, lists the series' episodes under its range tabs, each read whole; a tapped range's page stays shown. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the text's real size
    public void e11EpisodePagerListsEpisodes() throws Exception {
        android.app.Activity hot = entry(guideTab(), "热播");
        View row = scrolledTo(hot, "家有儿女");
        while (!(row instanceof EPGEventItem)) row = (View) row.getParent();
        row.findViewById(R.id.image_mask).performClick();
        EPGDetailActivityV53 detail = (EPGDetailActivityV53) opened(hot);
        settleUntil(() -> AppConfig.getCurrentProgram() != null && AppConfig.getCurrentProgram().episodes != null);
        Screens.findText(detail.getWindow().getDecorView(), detail.getString(R.string.app_detail_info)).performClick();
        TextView all = detail.findViewById(R.id.epg_info_episodes), more = detail.findViewById(R.id.epg_info_toggle);
        settleUntil(all::isShown);
        Screens.layOut(detail.getWindow().getDecorView());
        for (TextView entry : new TextView[] {more, all}) { // 展开 and the episodes entry: a finger's size, in the page's words
            assertTrue(entry.getText() + " " + entry.getWidth() + "x" + entry.getHeight() + " px", Character.UnicodeScript.of(entry.getText().charAt(0)) == Character.UnicodeScript.HAN
                    && Math.min(entry.getWidth(), entry.getHeight()) >= Screens.finger(entry.getResources()));
        }
        all.performClick();
        android.app.Activity episodes = opened(detail);
        assertNotNull(shows(episodes, "第二集"));
        assertTrue("the back on its bar: " + backContrast(episodes), backContrast(episodes) > 64);
        TextView range = shows(episodes, "1 \u2014 5"); // the first range tab, on a 360dp phone
        View tab = (View) range.getParent();
        assertTrue(range.getWidth() + "x" + range.getHeight() + " px in a tab of " + tab.getWidth() + "x" + tab.getHeight(), range.getLayout().getLineCount() == 1
                && range.getLayout().getLineWidth(0) <= range.getWidth() - range.getTotalPaddingLeft() - range.getTotalPaddingRight()
                && range.getLayout().getHeight() <= range.getHeight() - range.getTotalPaddingTop() - range.getTotalPaddingBottom()
                && range.getRight() <= tab.getWidth() && range.getBottom() <= tab.getHeight());
        View window = episodes.getWindow().getDecorView(); // the selected label, as drawn on the screen, stands out from what lies around it
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(screen));
        int[] at = new int[2], line = new int[(int) range.getLayout().getLineWidth(0) * range.getLayout().getHeight()];
        range.getLocationInWindow(at);
        screen.getPixels(line, 0, (int) range.getLayout().getLineWidth(0), at[0] + range.getTotalPaddingLeft() + (int) range.getLayout().getLineLeft(0),
                at[1] + range.getTotalPaddingTop(), (int) range.getLayout().getLineWidth(0), range.getLayout().getHeight());
        java.util.IntSummaryStatistics light = java.util.Arrays.stream(line).map(Screens::lightness).summaryStatistics();
        assertTrue("the selected label's lightness " + light, light.getMax() - light.getMin() > 128);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a second on: the strip scrolls to the selected range
        touch(window, at[0], at[1], -window.getWidth(), 0); // the strip, dragged leftwards
        TextView last = shows(episodes, "26 \u2014 30");
        last.getLocationInWindow(at);
        touch(window, at[0] + last.getWidth() / 2, at[1] + last.getHeight() / 2, 0, 0); // a tap on the last range
        assertNotNull(shows(episodes, "第二十六集"));
        assertTrue("a range tab " + last.getWidth() + "x" + last.getHeight() + " px", Math.min(last.getWidth(), last.getHeight()) >= Screens.finger(last.getResources()));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // then the range before it: its page stays
        TextView before = shows(episodes, "21 \u2014 25");
        before.getLocationInWindow(at);
        touch(window, at[0] + before.getWidth() / 2, at[1] + before.getHeight() / 2, 0, 0);
        android.support.v4.view.ViewPager pages = episodes.findViewById(R.id.episode_view_pager);
        for (int i = 0; i < 10; i++, ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)) assertEquals("the range shown after " + i * 100 + " ms", 4, pages.getCurrentItem());
    }

    /** Touches the window at (x, y), draws the finger dx px to the side (dy px down) in 200 ms and holds it still 200 ms before lifting it; a tap when both are 0. */
    private static void touch(View window, int x, int y, int dx, int dy) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        int steps = dx == 0 && dy == 0 ? 1 : 21;
        for (int i = 0; i <= steps; i++) {
            android.view.MotionEvent touch = android.view.MotionEvent.obtain(down, down + 20 * i, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == steps ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10f, y + dy * Math.min(i, 10) / 10f, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        settle();
    }

    /**
     * E10: from the guide tab, the favourite action of two programmes' details (the entry of what CCTV-6 shows now,
     * the hot list's football) keeps them; the entries row's favourites entry opens the favourite programmes page,
     * which lists both, and still does when the user comes back to it and taps Edit; with none left it says it is empty.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the favourite's art as drawn
    public void e10FavouriteProgrammeListed() throws Exception {
        FragmentActivity main = guideTab();
        android.app.Activity hot = entry(main, "热播");
        View row = scrolledTo(hot, "足球之夜");
        while (!(row instanceof EPGEventItem)) row = (View) row.getParent();
        row.findViewById(R.id.image_mask).performClick();
        for (android.app.Activity detail : new android.app.Activity[] {entry(main, "在播电影"), opened(hot)}) {
            View favourite = detail.findViewById(R.id.btn_action); // the action bar's favourite action
            assertEquals(detail.getString(R.string.fav), String.valueOf(favourite.getContentDescription()));
            int was = Screens.drawnColour(favourite.getBackground());
            favourite.performClick();
            assertTrue("the favourite's colour before and after the tap", Screens.colourDistance(was, Screens.drawnColour(favourite.getBackground())) > 128);
            android.widget.ImageView art = new android.widget.ImageView(detail);
            art.setImageDrawable(favourite.getBackground().getConstantState().newDrawable()); // its picture's word (the bar clears its text), as shown after the tap
            assertTrue("the favourite's word on its picture", Screens.readsOnItsPicture(art) >= 4.5);
        }
        assertTrue(FavoriteManager.getInstance().isFavorite("p_film") && FavoriteManager.getInstance().isFavorite("p_ball"));
        ((View) shows(main, "我的收藏").getParent()).performClick();
        org.robolectric.android.controller.ActivityController<EPGFavoriteProgramActivity> page = Robolectric.buildActivity(
                EPGFavoriteProgramActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        EPGFavoriteProgramActivity favourites = page.get();
        assertNotNull(shows(favourites, "城南旧事"));
        assertNotNull(shows(favourites, "足球之夜"));
        Screens.layOut(favourites.getWindow().getDecorView());
        assertReads(Screens.findText(favourites.getWindow().getDecorView(), "城南旧事")); // its title readable on the page
        page.pause().stop().restart().resume(); // back to the page: it reloads its list
        Screens.layOut(favourites.getWindow().getDecorView());
        favourites.findViewById(R.id.btn_action).performClick(); // Edit
        Screens.layOut(favourites.getWindow().getDecorView());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.btn_select).getVisibility());
        ((View) Screens.findText(favourites.getWindow().getDecorView(), "城南旧事").getParent().getParent()).performClick(); // select it
        favourites.findViewById(R.id.btn_action).performClick(); // Confirm: the selected one goes
        Screens.layOut(favourites.getWindow().getDecorView());
        assertEquals(null, Screens.findText(favourites.getWindow().getDecorView(), "城南旧事"));
        assertNotNull(Screens.findText(favourites.getWindow().getDecorView(), "足球之夜"));
        assertTrue(!FavoriteManager.getInstance().isFavorite("p_film") && FavoriteManager.getInstance().isFavorite("p_ball"));
        favourites.findViewById(R.id.btn_action).performClick(); // Edit, select the last one, Confirm: the page's empty word
        Screens.layOut(favourites.getWindow().getDecorView());
        ((View) Screens.findText(favourites.getWindow().getDecorView(), "足球之夜").getParent().getParent()).performClick();
        favourites.findViewById(R.id.btn_action).performClick();
        Screens.layOut(favourites.getWindow().getDecorView());
        TextView none = Screens.findText(favourites.getWindow().getDecorView(), favourites.getString(R.string.no_content_hint));
        assertTrue(none != null && none.getHeight() > 0);
    }

    /** E12: outside CN, with the other remote app installed, its remotes are mirrored; the home's guide entry opens that app's home and a mirrored remote's row that remote, by their links. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void e12OtherRemoteAppOpensItsHome() throws Exception {
        Screens.installPackage("tv.peel.app"); // with its service, as Android finds and binds it
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(PeelAppService.SERVICE);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(PeelAppService.SERVICE, new android.content.IntentFilter(PeelAppService.ACTION));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PeelAppService.ACTION).setComponent(PeelAppService.SERVICE), PeelAppService.SERVICE, new PeelAppService());
        org.robolectric.android.controller.ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                Shadows.shadowOf(Screens.startLauncher(XMRCApplication.getInstance()).get()).getNextStartedActivity()).setup();
        settleUntil(() -> DeviceModelManager.getInstance().getSecondaryDevicesCopy().size() == 2); // its remotes, mirrored
        assertEquals("Roku", DeviceModelManager.getInstance().getSecondaryDevicesCopy().get(1).name);
        HomeActivity home = screen.pause().resume().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.peel_tv).getVisibility()); // the entry shows now that the app answers
        home.findViewById(R.id.peel_tv).performClick();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("peel://home?pkg=com.evlerio.phone.remotecontroller", String.valueOf(opened.getData()));
        IrCodeServer codes = IrCodeServer.start(); // a set-top box added off Wi-Fi asks first, then opens the other app's set-top box setup
        ServerConfig.setServer(codes.baseUrl());
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo mobile = network.getActiveNetworkInfo();
        Screens.onWifi(); // the types come in on Wi-Fi
        home.findViewById(R.id.add_button).performClick();
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52 add = Robolectric.buildActivity(
                com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ListView types = ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView) add.findViewById(R.id.ir_devices_listview)).getListView();
        String setTopBox = com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory.getDeviceName(add, 2);
        settleUntil(() -> { Screens.layOut(types); return Screens.findText(types, setTopBox) != null; });
        codes.stop();
        ServerConfig.setServer(server.url());
        Shadows.shadowOf(network).setActiveNetworkInfo(mobile);
        ((View) Screens.findText(types, setTopBox).getParent()).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<String> links = new ArrayList<>(); // the settings it hands over first, then the setup
        for (Intent link; (link = Shadows.shadowOf(add).getNextStartedActivity()) != null; ) links.add(String.valueOf(link.getData()));
        assertTrue(links.toString(), links.contains("peel://epg/setup?pkg=com.evlerio.phone.remotecontroller&type=stb&name=My Room"));
        Screens.onWifi(); // a mirrored remote's row opens that remote in the other app
        ListView list = ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView) home.findViewById(R.id.ir_controller_listview)).getListView();
        Screens.layOut(list);
        ((View) Screens.findText(list, "Roku").getParent().getParent()).performClick();
        assertEquals("peel://remote?pkg=com.evlerio.phone.remotecontroller&deviceid=peel-2&roomid=room-1", String.valueOf(Shadows.shadowOf(home).getNextStartedActivity().getData()));
        PeelManager.peelEnabled = false; // the app keeps its bridge in statics: the next test starts without it
        java.lang.reflect.Field bound = PeelManager.class.getDeclaredField("peelService");
        bound.setAccessible(true);
        bound.set(null, null);
    }

    /**
     * E1-E7: on a 360dp phone the guide's words read (a contrast of 4.5 or more on what is drawn behind them) and its
     * tabs and rows take a finger: the home's channel cards; the week's day tabs and its on-air mark; the channel list's
     * title on its bar, its tabs and, once its search icon is tapped, what is typed in its field; a programme's tabs;
     * the search page's hints.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the words as drawn
    public void eGuideWordsReadAndTabsTakeAFinger() throws Exception {
        chooseSetTopBoxRemote(); // the cards show their channel's number and 换台 too
        FragmentActivity main = guideTab();
        Screens.layOut(main.getWindow().getDecorView());
        View card = (View) shows(main, "CCTV-1").getParent().getParent().getParent();
        for (int id : new int[] {R.id.channel_name, R.id.event_name, R.id.event_time, R.id.channel_num, R.id.btn_change_channel}) assertReads(card.findViewById(id));
        EPGWeekActivity week = cardsWeek(main);
        Screens.layOut(week.getWindow().getDecorView());
        assertReads(shows(week, week.getString(R.string.epg_week_play_now)));
        assertTabsTakeAFinger(week.findViewById(R.id.week_title));
        EPGChannelActivity_v53 channels = open(EPGChannelActivity_v53.class, new Intent());
        Screens.layOut(channels.getWindow().getDecorView());
        assertReads(channels.findViewById(R.id.search_bar_title));
        assertTabsTakeAFinger(channels.findViewById(R.id.channel_page_title));
        channels.findViewById(R.id.search_bar_right_icon).performClick();
        ((TextView) channels.findViewById(R.id.search_edit)).setText("CCTV");
        Screens.layOut(channels.getWindow().getDecorView());
        assertReads(channels.findViewById(R.id.search_edit));
        EPGDetailActivityV53 detail = (EPGDetailActivityV53) entry(main, "在播电影");
        Screens.layOut(detail.getWindow().getDecorView());
        assertTabsTakeAFinger(detail.findViewById(R.id.pager_title));
        EPGSearchActivity search = (EPGSearchActivity) entry(main, "搜索");
        ((TextView) search.findViewById(R.id.search_edit)).setText("家");
        ViewGroup hints = search.findViewById(R.id.search_hint_listview);
        settleUntil(() -> { Screens.layOut(search.getWindow().getDecorView()); return hints.getChildCount() > 0; }); // the server's hints for what was typed
        View hint = hints.getChildAt(0);
        assertTrue("a hint's row " + hint.getHeight() + " px", hint.isShown() && hint.getHeight() >= Screens.finger(hint.getResources()));
    }

    /** Each tab of the strip (PagerTitleV2: its tab row first) a finger's size, its word readable. */
    private static void assertTabsTakeAFinger(View strip) {
        ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView tab = (TextView) row.getChildAt(i);
            assertTrue(tab.getText() + " " + tab.getWidth() + "x" + tab.getHeight() + " px", Math.min(tab.getWidth(), tab.getHeight()) >= Screens.finger(tab.getResources()));
            assertReads(tab);
        }
    }

    /** The shown text's colour, over what its window draws at its view's corner, has a contrast of 4.5 or more on that. */
    private static void assertReads(TextView text) {
        int back = Screens.behind(text);
        double contrast = android.support.v4.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), back);
        assertTrue(text.getText() + String.format(" #%08X on #%06X: %.2f", text.getCurrentTextColor(), back & 0xFFFFFF, contrast), text.isShown() && contrast >= 4.5);
    }

    /** The phone's download manager: its cursor reads the sizes with getInt too (Robolectric's answers only the status) and gives the saved file; a file that is there is kept. */
    @org.robolectric.annotation.Implements(android.app.DownloadManager.class)
    public static class ShadowDownloads extends org.robolectric.shadows.ShadowDownloadManager {
        @Override
        @org.robolectric.annotation.Implementation
        protected android.database.Cursor query(android.app.DownloadManager.Query query) {
            android.database.MatrixCursor phone = new android.database.MatrixCursor(new String[] {android.app.DownloadManager.COLUMN_ID, android.app.DownloadManager.COLUMN_STATUS,
                    android.app.DownloadManager.COLUMN_REASON, android.app.DownloadManager.COLUMN_TITLE, android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES, android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    android.app.DownloadManager.COLUMN_LOCAL_URI});
            try (android.database.Cursor shown = super.query(query)) {
                while (shown.moveToNext()) {
                    ShadowRequest download = Shadows.shadowOf(getRequest(shown.getLong(shown.getColumnIndex(android.app.DownloadManager.COLUMN_ID))));
                    phone.addRow(new Object[] {download.getId(), download.getStatus(), 0, download.getTitle(), download.getTotalSize(), download.getBytesSoFar(), download.getDestination()});
                }
            }
            return phone;
        }

        /** A file that is there is kept: the download is saved under another name (download-1.apk). */
        @Override
        @org.robolectric.annotation.Implementation
        protected long enqueue(android.app.DownloadManager.Request request) {
            java.io.File asked = new java.io.File(Shadows.shadowOf(request).getDestination().getPath());
            java.io.File file = asked;
            for (int i = 1; file.exists(); i++) {
                file = new java.io.File(asked.getParent(), asked.getName().replaceFirst("(\\.[^.]*)?$", "-" + i + "$1"));
            }
            request.setDestinationUri(android.net.Uri.fromFile(file));
            return super.enqueue(request);
        }
    }

    /** E6: a search begun with the list's search icon and then cleared with the clear icon gives back the title and the icon. */
    @Test
    public void e6ClearedSearchGivesBackTheTitleAndSearchIcon() throws Exception {
        EPGEventListActivity list = (EPGEventListActivity) entry(guideTab(), "热播");
        View icon = list.findViewById(R.id.search_bar_right_icon), title = list.findViewById(R.id.search_bar_title);
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(icon);
        assertTrue("the search box", list.findViewById(R.id.search_edit).isShown() && !icon.isShown());
        ((TextView) list.findViewById(R.id.search_edit)).setText("足球");
        Screens.layOut(list.getWindow().getDecorView());
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(list.findViewById(R.id.edit_cancel));
        assertTrue("title " + title.isShown() + ", search icon " + icon.isShown(), title.isShown() && icon.isShown());
    }

    /** E5: with the chosen box on no lineup, the week page's 遥控器 tells it in a popup and opens no remote panel along with it. */
    @Test
    public void e5RemoteButtonWithNoLineupOnlyTellsIt() throws Exception {
        chooseSetTopBoxRemote();
        DeviceModelManager devices = DeviceModelManager.getInstance();
        ((MatchRecord) devices.currentDevice.device).setLineupId(""); // a box whose lineup was never picked
        devices.selectDeviceById(devices.currentDeviceId);
        EPGWeekActivity week = open(EPGWeekActivity.class, channelWeek());
        Screens.layOut(week.getWindow().getDecorView());
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what opened before
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(week.findViewById(R.id.go_to_stb_btn));
        android.app.Dialog told = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the popup " + told, told != null && told.isShowing());
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** E9: after replying to a comment on the detail's comments tab, the next comment typed keeps its first character and is posted as a comment of its own, not as a reply. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void e9CommentAfterAReplyKeepsWhatIsTyped() throws Exception {
        Screens.signIn("7", "小明");
        android.app.Activity detail = entry(guideTab(), "在播电影");
        Screens.findText(detail.getWindow().getDecorView(), detail.getString(R.string.app_detail_comments)).performClick();
        settle();
        ProgressView bar = Screens.first(detail.getWindow().getDecorView(), ProgressView.class, v -> true);
        bar.getInputEdit().setText("精彩");
        bar.sendButton.performClick();
        assertNotNull(shows(detail, "精彩"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a second on, as drawn: the pager has scrolled to the comments
        View window = detail.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        View[] found = new View[1]; // drawn until the comment's row shows (a loaded machine takes longer)
        settleUntil(() -> {
            window.draw(canvas);
            found[0] = Screens.first(window, View.class, v -> v.getId() == R.id.content_group && v.getGlobalVisibleRect(new android.graphics.Rect()) && Screens.findText(v, "精彩") != null);
            return found[0] != null;
        });
        View row = found[0];
        android.graphics.Rect shown = new android.graphics.Rect();
        row.getGlobalVisibleRect(shown);
        touch(window, shown.centerX(), shown.centerY(), 0, 0); // a reply begun to it, where it shows
        assertTrue(bar.getInputEdit().getText().toString(), bar.getInputEdit().length() > 0);
        bar.getInputEdit().append("赞同");
        bar.sendButton.performClick();
        settleUntil(() -> server.comments().size() == 2);
        bar.getInputEdit().append("新");
        assertEquals("新", bar.getInputEdit().getText().toString());
        bar.getInputEdit().append("评");
        bar.sendButton.performClick();
        settleUntil(() -> server.comments().size() == 3);
        assertEquals("新评", server.comments().get(2).get("text_content").getAsString());
        assertEquals("", server.comments().get(2).get("i_reply_comment_id").getAsString());
    }

    /** E1: an entry of the entries row pressed shows the pressed colour its item gives, over its normal one. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the drawn colours
    public void e1PressedEntryShowsItsPressedColour() throws Exception {
        String json = "{\"title\":\"体育\",\"images\":{\"normal\":{\"bgcolor\":\"#ffffff\"},\"pressed\":{\"bgcolor\":\"#ff0000\"}}}";
        ArrayList<com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem> items = new ArrayList<>();
        items.add(new com.google.gson.Gson().fromJson(json, com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem.class));
        View row = new com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickNavigationView(RuntimeEnvironment.getApplication(), items);
        Screens.layOut(row);
        View entry = Screens.first(row, com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.PressRelativeLayout.class, v -> true);
        entry.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(entry.getWidth(), entry.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        entry.draw(new android.graphics.Canvas(drawn));
        assertEquals(Integer.toHexString(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)), 0xffff0000, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    /** E1: an ads row (101) that comes without items, shown on screen past its 8 s rotation: the page goes on. */
    @Test
    public void e1EmptyAdsRowOnScreenOutlastsItsRotation() {
        android.app.Activity page = Robolectric.setupActivity(android.app.Activity.class);
        View row = new com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.AdsBlockView(page, new ArrayList<>(), 0);
        page.setContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        Screens.layOut(page.getWindow().getDecorView());
        ShadowLooper.idleMainLooper(9, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(row.isShown());
        ((ViewGroup) row.getParent()).removeView(row); // off the window: it leaves the event bus
    }
}
