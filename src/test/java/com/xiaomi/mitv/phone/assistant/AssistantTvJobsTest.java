package com.xiaomi.mitv.phone.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evlerio.phone.remotecontroller.TvConnection.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.TvConnection;
import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailEpisodeActivity;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.utils.ApkUploader;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.assistant.AssistantServer;
import standin.wifi.TvBox;

/**
 * The assistant's jobs on the connected TV (T2, T8, T9, T10, M10): the phone connects to the stand-in
 * TV box from its Wi-Fi remote screen, as a user does first, the app's services bound by
 * TvConnection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the Wi-Fi screen tests: the TV connections the other screens' tests left are not shared
public class AssistantTvJobsTest {
    private AssistantServer server;
    private TvBox tv;
    private TvConnection connection;

    @Before
    public void setUp() throws Exception {
        server = new AssistantServer();
        server.start();
        ServerConfig.setServer(server.base());
        tv = new TvBox().start();
        connection = new TvConnection(tv);
    }

    /** The services stop and the singletons the connection filled are reset: the next start of the app knows no TV. */
    @After
    public void tearDown() throws Exception {
        tv.stop();
        connection.end();
        server.stop();
        ServerConfig.setServer(null);
        ReflectionHelpers.setStaticField(AssistantConfig.class, "instance", null);
        AssistantConfig.configLoading = false; // with its instance: the TV's loss, which clears it, may come too late
        ReflectionHelpers.setStaticField(VideoUtil.class, "instance", null);
        ApkUploader.getInstance().apkList = new java.util.ArrayList<>();
        ApkUploader.getInstance().uploading = false;
    }

    /** T2: the detail's play sends the video, its first episode from its first source, to the TV; its episodes page plays the one tapped, a row a finger high, its name and the page's title readable. */
    @Test
    public void t2DetailPlaysOnTheTv() throws Exception {
        TvConnection.openFromLauncher(tv);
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
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(episodes.getWindow().getDecorView()); // a row a finger high
        assertTrue(episode[0].getHeight() + " px", episode[0].getHeight() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(episodes.getResources()));
        TextView name = episode[0].findViewById(R.id.variety_episode_name); // its name reads on its card
        double reads = com.xiaomi.mitv.phone.remotecontroller.Screens.reads(name);
        assertTrue(name.getText() + " on its card: " + reads, reads >= 4.5);
        TextView title = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(episodes.getWindow().getDecorView(), "共3集"); // the page's title too
        assertTrue(title.getText() + " on its card", com.xiaomi.mitv.phone.remotecontroller.Screens.reads(title) >= 4.5);
        episode[0].performClick();
        waitFor(() -> tv.intents.size() > 1);
        assertTrue(tv.intents.get(1), tv.intents.get(1).contains("mediaid=103&ci=20190112&"));
    }

    /**
     * T8: the TV's row tapped in the launcher's list, a title of the third-party catalogue, whose app the TV lacks, opens
     * the install dialog, which finds the app in the store and, laid out as it reads (the question, the app's icon, name
     * and text, then the buttons), has the TV install it; the title then plays on the TV.
     */
    @Test
    public void t8ThirdPartyTitleInstallsTheAppAndPlays() throws Exception {
        TvConnection.openFromLauncher(tv);
        waitFor(() -> AppLocalManager.isInstalled("com.example.tv.video")); // the TV's apps are known
        Activity home = home(); // its channels' third-party entry opens the catalogue
        ListView channels = (ListView) com.xiaomi.mitv.phone.remotecontroller.Screens.first(home.getWindow().getDecorView(), com.xiaomi.mitv.phone.assistant.ui.VideoChinaHomeView.class, view -> true).getChildAt(0);
        waitFor(() -> channels.getAdapter().getCount() > channels.getHeaderViewsCount() + channels.getFooterViewsCount() + 2);
        channels.setSelection(channels.getHeaderViewsCount() + 2); // the row's configured place (config.json)
        View screen = tapRow(home, home.getString(R.string.video_channel_entry, home.getString(R.string.third_party_video))).getWindow().getDecorView();
        View[] item = new View[1];
        waitFor(() -> {
            com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(screen);
            return (item[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(screen, "Harbour Story")) != null;
        });
        while (!(item[0].getTag() instanceof com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper.VideoItemHolder)) {
            item[0] = (View) item[0].getParent();
        }
        item[0].performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        waitFor(() -> com.xiaomi.mitv.phone.remotecontroller.Screens.findText(window, "电视猫") != null); // the app found
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(window); // as it reads: the question, the app, then the buttons
        inReadingOrder(window, R.id.common_dialog_title, R.id.common_dialog_subtitle, R.id.dialog_app_icon, R.id.dialog_app_title,
                R.id.dialog_app_subtitle, R.id.dialog_app_src, R.id.common_dialog_positive_btn);
        com.xiaomi.mitv.phone.remotecontroller.Screens.findText(window, dialog.getContext().getString(R.string.install)).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(java.util.List.of("5 3"), tv.installs);
        item[0].performClick();
        waitFor(() -> !tv.intents.isEmpty());
        assertTrue(String.valueOf(tv.intents), !tv.intents.isEmpty() && tv.intents.get(0).contains("mitv://video/3rd?id=tm1&src=tvmore"));
    }

    /** T9: the install button of a store app's detail has the TV install it from the store. */
    @Test
    public void t9DetailInstallsOnTheTv() throws Exception {
        TvConnection.openFromLauncher(tv);
        AppDetailActivity detail = (AppDetailActivity) tapRow(appTabShortcut(R.id.app_short_cut_rank), "Kids Cartoons");
        waitFor(() -> ReflectionHelpers.getField(detail, "detailInfo") != null);
        View header = ReflectionHelpers.getField(detail, "header");
        header.findViewById(R.id.app_control_button).performClick();
        waitFor(() -> !tv.installs.isEmpty());
        assertEquals("4 2", tv.installs.get(0));
    }

    /** T9: a store app the TV holds older than the store's shows Update on its detail, which has the TV install the store's, then Open. */
    @Test
    public void t9DetailUpdatesAnOlderApp() throws Exception {
        tv.installedApps.put("com.example.cartoons", "Kids Cartoons"); // version 1; the store offers 32
        TvConnection.openFromLauncher(tv);
        waitFor(() -> AppLocalManager.isInstalled("com.example.cartoons"));
        AppDetailActivity detail = (AppDetailActivity) tapRow(appTabShortcut(R.id.app_short_cut_rank), "Kids Cartoons");
        waitFor(() -> ReflectionHelpers.getField(detail, "detailInfo") != null);
        TextView button = ((View) ReflectionHelpers.getField(detail, "header")).findViewById(R.id.app_control_button);
        assertEquals(detail.getString(R.string.app_update), button.getText().toString());
        button.performClick();
        waitFor(() -> !tv.installs.isEmpty());
        assertEquals("4 2", tv.installs.get(0));
        waitFor(() -> detail.getString(R.string.app_open).contentEquals(button.getText()));
        assertEquals(detail.getString(R.string.app_open), button.getText().toString());
    }

    /**
     * T10: the TV's row tapped in the launcher's list, a store app the TV lists as installed shows as installed (its
     * icon, name and text above the button) and opens
     * on the TV; a local APK the local apps screen lists is pushed to it, whole, once the code the TV shows is typed in the popup that asks for it, its row showing the push; its remote button opens the remote.
     */
    @Test
    public void t10OpensAnInstalledAppAndPushesALocalApk() throws Exception {
        tv.installedApps.put("com.example.cartoons", "Kids Cartoons");
        tv.appVersions.put("com.example.cartoons", 32); // the store's version
        TvConnection.openFromLauncher(tv);
        waitFor(() -> AppLocalManager.isInstalled("com.example.cartoons"));
        AppDetailActivity detail = (AppDetailActivity) tapRow(appTabShortcut(R.id.app_short_cut_rank), "Kids Cartoons");
        waitFor(() -> ReflectionHelpers.getField(detail, "detailInfo") != null);
        View header = ReflectionHelpers.getField(detail, "header");
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(detail.getWindow().getDecorView());
        inReadingOrder(header, R.id.app_icon_image, R.id.app_name_text, R.id.app_size_text, R.id.app_download_text, R.id.app_control_button);
        TextView button = header.findViewById(R.id.app_control_button);
        assertEquals(detail.getString(R.string.app_open), button.getText().toString());
        button.performClick();
        waitFor(() -> !tv.openedApps.isEmpty());
        assertEquals("com.example.cartoons", tv.openedApps.get(0));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/remote.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        Activity local = appTabShortcut(R.id.app_short_cut_local);
        ListView list = local.findViewById(R.id.app_list);
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.app_status_text).performClick();
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication()); // a new phone: the TV asks for the code it shows
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().getContentView().findFocus() instanceof android.widget.EditText);
        View code = app.getLatestPopupWindow().getContentView();
        TextView ok = code.findViewById(R.id.ok_button), guide = code.findViewById(R.id.input_guide1);
        assertTrue("OK " + ok.getHeight() + " px high", ok.getHeight() >= com.xiaomi.mitv.phone.remotecontroller.Screens.finger(local.getResources()) && com.xiaomi.mitv.phone.remotecontroller.Screens.reads(ok) >= 4.5);
        String wrong = String.format("%04d", (Integer.parseInt(tv.sessionCode) + 1) % 10000), error = local.getString(R.string.error_input_dialogue_guide);
        for (String typed : new String[] {wrong, tv.sessionCode}) { // a wrong code first: the popup asks again
            for (char digit : typed.toCharArray()) ((TextView) code.findFocus()).setText(String.valueOf(digit)); // typed box by box
            com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(ok);
            waitFor(() -> typed != wrong || error.contentEquals(guide.getText()));
        }
        waitFor(() -> !tv.uploads.isEmpty());
        assertEquals(error, guide.getText().toString());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), tv.uploads.values().iterator().next());
        TextView hint = row.findViewById(R.id.app_progress_hittext); // the tapped row shows the push going on
        waitFor(() -> local.getString(R.string.app_listitem_installing).contentEquals(hint.getText()));
        assertEquals(local.getString(R.string.app_listitem_installing), hint.getText().toString());
        local.onWindowFocusChanged(true); // as Android gives the shown screen focus: its remote button's popup
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry = popup.findViewById(R.id.rc_entry_btn);
        android.util.DisplayMetrics screen = local.getResources().getDisplayMetrics(); // wrapped round its button, as its window measures it
        popup.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
        float finger = com.xiaomi.mitv.phone.remotecontroller.Screens.finger(local.getResources());
        assertTrue("the popup " + popup.getWidth() + "x" + popup.getHeight() + " over the screen's controls", popup.getHeight() < 2 * finger && popup.getWidth() < screen.widthPixels / 2
                && Math.min(entry.getWidth(), entry.getHeight()) >= finger && android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) entry).getCurrentTextColor(),
                com.xiaomi.mitv.phone.remotecontroller.Screens.drawnColour(entry.getBackground())) >= 4.5); // a finger's size, its word readable
        entry.performClick();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity.class.getName(), Shadows.shadowOf(local).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen that a shortcut of the assistant's app tab opens, the home opened by its STARTUP entry. */
    private static Activity appTabShortcut(int shortcut) throws Exception {
        Activity home = home();
        com.xiaomi.mitv.phone.remotecontroller.Screens.first(home.getWindow().getDecorView(), com.xiaomi.mitv.phone.assistant.ui.widget.PagerView.class, view -> true).getTabView(2).performClick();
        home.findViewById(shortcut).performClick();
        return next(home);
    }

    /** The assistant's home, opened by its STARTUP entry. */
    private static Activity home() {
        return Robolectric.buildActivity(com.xiaomi.mitv.phone.assistant.activity.AssistantHomeActivity.class,
                new Intent("com.xiaomi.mitv.phone.assistant.action.STARTUP")).setup().get();
    }

    /** Taps the row of the list that shows the name, once it shows; the screen it opens. */
    private static Activity tapRow(Activity screen, String name) throws Exception {
        View[] row = new View[1];
        waitFor(() -> {
            com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(screen.getWindow().getDecorView());
            return (row[0] = com.xiaomi.mitv.phone.remotecontroller.Screens.findText(screen.getWindow().getDecorView(), name)) != null;
        });
        while (!row[0].hasOnClickListeners() && !(row[0].getParent() instanceof android.widget.AdapterView)) row[0] = (View) row[0].getParent();
        if (row[0].hasOnClickListeners()) {
            row[0].performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row[0].getParent();
            list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
        }
        return next(screen);
    }

    /** Starts the screen the given one asked for. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Each view lies below the one before it; an icon takes no more than half the width. */
    private static void inReadingOrder(View root, int... ids) {
        int[] above = new int[2], at = new int[2];
        for (int i = 0; i < ids.length; i++) {
            View view = root.findViewById(ids[i]);
            view.getLocationInWindow(at);
            assertTrue(view + " below " + above[1], view.isShown() && (i == 0 || at[1] >= above[1] + root.findViewById(ids[i - 1]).getHeight()));
            assertTrue(view + " of " + root.getWidth(), !(view instanceof android.widget.ImageView) || view.getWidth() <= root.getWidth() / 2);
            above = at.clone();
        }
    }

    /** M10: connecting to a TV asks its version, then (a new enough one) its Bluetooth MAC, kept with the TV, and its VIP state. */
    @Test
    public void m10ConnectingProbesTheTv() throws Exception {
        tv.vip = true;
        TvConnection.openFromLauncher(tv);
        AssistantConfig config = AssistantConfig.getInstance();
        waitFor(() -> config.vipStatus != -1 && !DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac).btMac.isEmpty());
        assertEquals(40, config.version);
        assertEquals(1, config.vipStatus);
        assertEquals(tv.bluetoothMac, DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac).btMac);
    }
}
