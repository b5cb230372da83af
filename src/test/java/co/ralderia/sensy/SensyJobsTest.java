package co.ralderia.sensy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.SearchManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.TimelineItem;
import co.ralderia.sensy.api.data.ProviderInfo;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.ShadowIrEmitter;
import co.ralderia.sensy.reminders.ReminderManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgGuideFragment;
import co.ralderia.sensy.view.EPGSearchActivity;
import co.ralderia.sensy.view.RemindersDialogFragment;
import co.ralderia.sensy.view.EPGChannelsFragment;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import retrofit2.Response;

import standin.sensy.SensyServer;

/** Jobs S1-S15 of the sensy guide (IN region), against the guide's stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN", shadows = ShadowIrEmitter.class)
public class SensyJobsTest {
    static SensyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SensyServer.shared();
        ServerConfig.setServer(server.root());
        SensySDK.ROOT_URL = server.root();
        SensySDK.STATIC_ROOT = server.root();
        Backend.API_ENDPOINT = server.root() + "/api/";
    }

    /** The SDK keeps its state in statics: each test starts it again on this test's application, as the app's start does. */
    @Before
    public void restartSdk() throws Exception {
        // the app starts one reminder manager; an earlier start's leaves the shared bus, or it shows its own reminders at this start's alarms
        Field reminders = SensySDK.class.getDeclaredField("reminderManager");
        reminders.setAccessible(true);
        if (reminders.get(null) != null) SensySDK.getEventBus().unregister(reminders.get(null));
        Object epg = ReflectionHelpers.getStaticField(co.ralderia.sensy.api.EPGManager.class, "instance"); // the earlier start's guide timers stop with it
        if (epg != null) ReflectionHelpers.callInstanceMethod(epg, "stopTasks");
        Object[][] fresh = {{"co.ralderia.sensy.SensySDK", "instance", null}, {"co.ralderia.sensy.Account", "instance", null},
                {"co.ralderia.sensy.Backend", "api", null}, {"co.ralderia.sensy.Backend", "userData", null}, {"co.ralderia.sensy.Backend", "token", null}, {"co.ralderia.sensy.Backend", "currentEpisodes", null}, {"co.ralderia.sensy.Backend", "remindersManager", new co.ralderia.sensy.api.ReminderStatusManager()},
                {"co.ralderia.sensy.api.EPGManager", "instance", null}, {"co.ralderia.sensy.view.EPGShowsFragment", "lastUpdatedOnAir", -100000000000L},
                {"co.ralderia.sensy.infrared.RemoteManager", "tvProvider", null}, {"co.ralderia.sensy.infrared.RemoteManager", "stbActionHandler", null},
                {"co.ralderia.sensy.infrared.RemoteManager", "stbRemoteControl", null}, {"co.ralderia.sensy.infrared.RemoteManager", "tvRemoteControl", null},
                {"co.ralderia.sensy.infrared.RemoteManager", "acRemote", null}, {"co.ralderia.sensy.infrared.RemoteManager", "acManufacturer", null},
                {"co.ralderia.sensy.infrared.RemoteManager", "currentWifiRemoteConfigs", null}};
        for (Object[] f : fresh) {
            Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        RemoteManager.clearRecents();
        server.requests.clear(); // each test hears its own start's requests
        SensySDK.init((Application) RuntimeEnvironment.getApplication(), SdkLifecycleManager.get());
    }

    ActivityController<? extends FragmentActivity> guide;

    /** The IN region's EPG tab as the user opens it: the launcher (privacy agreed), then a tap on tab_epg, which holds the guide (EpgGuideFragment). */
    FragmentActivity startGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.setPrivacyState(app, com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.PRIVACY_AGREED);
        guide = Screens.startLauncher(app);
        guide.get().findViewById(com.evlerio.flvuk.remotecontroller.R.id.tab_epg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return guide.get();
    }

    /** The guide's page of this type, in the EPG tab. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(com.evlerio.flvuk.remotecontroller.R.id.tab_epg));
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** Ends the screen and lets the work it started settle, so that it does not reach the next test's SDK. */
    @After
    public void stopGuide() throws Exception {
        if (guide != null) guide.pause().stop().destroy();
        for (ActivityController<FragmentActivity> main : behindSearch) main.pause().stop().destroy();
        behindSearch.clear();
        settle();
        com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.SingletonHolder.getInstance().channelListener = null;
        com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.SingletonHolder.getInstance().setMilinkDevices(new ArrayList<>()); // no TV box of this test is found by the next
        Screens.forgetDevices();
    }

    /** Waits until the SDK's background work has settled: the server hears nothing for 300 ms. */
    static void settle() throws Exception {
        int heard = -1;
        for (int i = 0; i < 20 && heard != server.requests.size(); i++) {
            heard = server.requests.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(300);
        }
    }

    static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.call();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static List<View> dialogViews(List<Fragment> fragments) {
        List<View> out = new ArrayList<>();
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment && f.getView() != null) out.add(f.getView());
            if (f.isAdded()) out.addAll(dialogViews(f.getChildFragmentManager().getFragments()));
        }
        return out;
    }

    static List<String> dialogTexts(FragmentActivity activity) {
        List<String> out = new ArrayList<>();
        for (View v : dialogViews(activity.getSupportFragmentManager().getFragments())) out.addAll(texts(v));
        return out;
    }

    /** The shown TextView with this text, in the window or in a dialog. */
    static View find(FragmentActivity activity, String text) {
        List<View> roots = dialogViews(activity.getSupportFragmentManager().getFragments());
        roots.add(0, activity.getWindow().getDecorView());
        for (View root : roots) {
            View v = Screens.findText(root, text);
            if (v != null) return v;
        }
        return null;
    }

    static void findAll(View v, String text, List<View> out) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), text, out);
    }

    /** The launcher (privacy agreed) opened again, at its EPG tab. */
    static ActivityController<FragmentActivity> guideTab() throws Exception {
        com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.PRIVACY_AGREED);
        ActivityController<FragmentActivity> main = Screens.startLauncher(RuntimeEnvironment.getApplication());
        main.get().findViewById(com.evlerio.flvuk.remotecontroller.R.id.tab_epg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Accepts the terms on the guide's overlay, as a user does, and waits for the anonymous sign-in. */
    static void signIn() throws Exception {
        if (Account.get().hasAgreedTerms()) return;
        ActivityController<FragmentActivity> main = guideTab();
        View overlay = main.get().findViewById(R.id.no_init_view);
        overlay.findViewById(R.id.terms_checkbox).performClick();
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(Screens.findText(overlay, "Continue"));
        assertTrue(await(() -> Account.get().isRegistered()));
        settle();
        main.pause().stop().destroy(); // the app left, opened again by the test a while later (past the on-air page's 5 s rate limit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
    }

    /** The launchers that opened the search screen, ended with the test (or their guides lay out again in the next test). */
    static final List<ActivityController<FragmentActivity>> behindSearch = new ArrayList<>();

    /** The search screen, as the guide's search row opens it. */
    static EPGSearchActivity searchScreen() throws Exception {
        behindSearch.add(guideTab());
        FragmentActivity main = behindSearch.get(behindSearch.size() - 1).get();
        main.findViewById(R.id.search_view).performClick();
        return Robolectric.buildActivity(EPGSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The search screen with the words typed and searched, as a user does. */
    static EPGSearchActivity search(String words) throws Exception {
        EPGSearchActivity activity = searchScreen();
        TextView box = activity.findViewById(R.id.show_search);
        box.setText(words);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    /** S1 with A1: the overlay asks for the terms, and until they are accepted the guide's server hears nothing; accepting them signs in anonymously through v2/authenticate. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void s1AcceptTermsAndSignInAnonymously() throws Exception {
        FragmentActivity activity = startGuide();
        View overlay = activity.findViewById(R.id.no_init_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the start's delayed work
        settle();
        assertEquals(List.of(), server.requests);
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(activity.findViewById(R.id.search_view)); // the guide's Search, under the overlay too, searches nothing before the terms
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.terms_link_button).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(!Account.get().hasAgreedTerms());

        CheckBox agree = activity.findViewById(R.id.terms_checkbox);
        assertTrue(agree.getWidth() + "x" + agree.getHeight(), Math.min(agree.getWidth(), agree.getHeight()) >= Screens.finger(agree.getResources())); // a finger's size
        agree.performClick();
        View next = Screens.findText(overlay, "Continue"); // the shown Continue, a finger's height, tapped
        assertTrue(next.getWidth() + "x" + next.getHeight(), next.getHeight() >= Screens.finger(next.getResources()));
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(next);
        assertEquals(View.GONE, overlay.getVisibility());

        assertTrue(await(() -> Account.get().isRegistered()));
        Account account = Account.get();
        assertTrue(server.requests.contains("POST /api/v2/authenticate"));
        assertNotNull(account.getToken());
        assertTrue(account.getToken().endsWith("-" + account.getDeviceId()));
        assertEquals(1, AccountManager.get(activity).getAccountsByType("co.ralderia.sensy.account").length);
        View terms = activity.findViewById(R.id.terms_description); // the words that open the terms, a finger's height
        assertTrue(terms.getHeight() + " px", terms.getHeight() >= Screens.finger(terms.getResources()));
    }

    /** S1 with A1: a sign-in that fails (the guide's server out of reach) announces no signed-in user. */
    @Test
    public void s1FailedSignInIsNotAnnounced() throws Exception {
        List<Object> announced = new ArrayList<>();
        Object listener = new Object() {
            @com.squareup.otto.Subscribe public void on(co.ralderia.sensy.events.UserLoggedInEvent e) { announced.add(e); }
        };
        SensySDK.getEventBus().register(listener);
        List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>(); // the login thread's end, as it logs it
        java.util.logging.Handler heard = new java.util.logging.Handler() {
            public void publish(java.util.logging.LogRecord r) { log.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        java.util.logging.Logger.getLogger(Account.class.getName()).addHandler(heard);
        Backend.API_ENDPOINT = "http://127.0.0.1:1/api/"; // the network is down as the app starts
        try {
            restartSdk();
            Account.ensureLoggedIn();
            assertTrue(await(() -> log.contains("Notifying Backend about user account update.")));
            assertEquals(List.of(), announced);
            assertTrue(!Account.get().isRegistered());
        } finally {
            Backend.API_ENDPOINT = server.root() + "/api/";
            java.util.logging.Logger.getLogger(Account.class.getName()).removeHandler(heard);
            SensySDK.getEventBus().unregister(listener);
        }
    }

    /** S2: the guide's first page lists what is on air now and the picks, as v3/epg/on_air served them. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the texts' real widths
    public void s2BrowseOnAirAndPicks() throws Exception {
        signIn();
        FragmentActivity activity = startGuide();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).toString(), await(() -> texts(root).containsAll(List.of("Prime Time Khabar", "Picks", "On Now", "The Long Voyage", "Test Match Day 2"))));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v3/epg/on_air")));
        android.widget.ImageView cover = Screens.first(root, android.widget.ImageView.class, v -> v.getId() == R.id.episode_cover_image && v.isShown()); // a show's picture, loaded at its card's size
        android.graphics.Bitmap[] picture = new android.graphics.Bitmap[1];
        await(() -> cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && (picture[0] = ((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap()).getWidth() >= cover.getWidth());
        assertTrue((picture[0] == null ? "none" : picture[0].getWidth() + "x" + picture[0].getHeight()) + " in " + cover.getWidth() + "x" + cover.getHeight(), picture[0] != null && picture[0].getHeight() >= cover.getHeight());
        View card = cover; // the card bound again, as a recycled one is, to an episode with no picture: it shows none, not the one it had
        while (!(card.getParent() instanceof android.support.v7.widget.RecyclerView)) card = (View) card.getParent();
        android.support.v7.widget.RecyclerView cards = (android.support.v7.widget.RecyclerView) card.getParent();
        android.support.v7.widget.RecyclerView.ViewHolder holder = cards.getChildViewHolder(card);
        Episode bare = ReflectionHelpers.getField(holder, "episode");
        ReflectionHelpers.setField(bare, "image", null);
        bare.show.image = null;
        cards.getAdapter().onBindViewHolder(holder, holder.getAdapterPosition());
        assertEquals(null, cover.getDrawable());
        // scrolled to its end, the page's last row (Settings) lies clear of the Voice and Remote buttons over it
        View page = page(activity, co.ralderia.sensy.view.EPGShowsFragment.class);
        page.findViewById(R.id.content).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect settings = new android.graphics.Rect(), buttons = new android.graphics.Rect();
        assertTrue(page.findViewById(R.id.btn_settings).getGlobalVisibleRect(settings));
        ((View) page.findViewById(R.id.remote_action_fab).getParent()).getGlobalVisibleRect(buttons);
        assertTrue(settings + " " + buttons, !android.graphics.Rect.intersects(settings, buttons));
        // the row's Settings opens the guide's settings under a bar with their title, whose up goes back
        page.findViewById(R.id.btn_settings).performClick();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        SettingsActivity prefs = screen.get();
        assertTrue(prefs.getActionBar().isShowing());
        assertEquals("Settings", prefs.getActionBar().getTitle().toString());
        for (boolean delay : new boolean[] {true, false}) { // Delay between digits, ticked (then unticked), reaches the IR engine as the user leaves
            android.widget.ListView list = prefs.getListView();
            View row = Screens.findText(list, "Delay between digits");
            while (row.getParent() != list) row = (View) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
            screen.pause();
            assertEquals(delay, co.ralderia.sensy.infrared.IRManager.getInterDigitDelay());
            screen.resume();
        }
        ArrayList<View> up = new ArrayList<>();
        prefs.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(prefs.isFinishing());
        for (int id : new int[] {R.id.voice_action_fab, R.id.remote_action_fab}) assertTrue(page.findViewById(id).getHeight() + " px", page.findViewById(id).getHeight() >= Screens.finger(page.getResources())); // each a finger high
        for (int id : new int[] {R.id.icon_remote, R.id.icon_arrow}) assertNotNull(Screens.first(page, android.widget.ImageView.class, v -> v.getId() == id && v.isShown()).getDrawable()); // a card's signs show their pictures
    }

    /**
     * S3: with the box and provider picked, the channels page shows the groups, each row its channel's number, logo,
     * remote and switch signs, go-to and star, and the whole of the programme's progress track; a star marks a channel as favourite on the server, and with two starred
     * (Favorites above), the last row's star, scrolled to, lies clear of the Remote and filter buttons and toggles at a
     * tap; a language filter, then the filter button's HD channels, narrow the groups.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void s3BrowseFilterAndStarChannels() throws Exception {
        FragmentActivity activity = pickBox();
        pickProvider(activity);
        // the pager's tab strip names the pages: a tap on Channels turns to it
        TextView tab = Screens.findText(activity.getWindow().getDecorView(), "Channels");
        assertTrue(((View) tab.getParent()).getHeight() + " px", ((View) tab.getParent()).getHeight() >= Screens.finger(tab.getResources())); // the strip a finger high
        float x = tab.getLeft() + tab.getWidth() / 2f, y = tab.getTop() + tab.getHeight() / 2f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) ((View) tab.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        View channels = page(activity, EPGChannelsFragment.class);
        // with the provider picked, each row shows its channel's number on it (Aaj Samachar 21, Cinema One HD 48) and, once loaded, its logo in place of its name
        assertTrue(texts(channels).toString(), await(() -> texts(channels).contains("21") && texts(channels).contains("48")
                && channelRow(channels, "21").findViewById(R.id.channel_image).isShown() && channelRow(channels, "48").findViewById(R.id.channel_image).isShown()));
        View row = channelRow(channels, "21"), tap = row.findViewById(R.id.channel_tap);
        for (int id : new int[] {R.id.channel_number, R.id.channel_image, R.id.icon_remote, R.id.switch_icon, R.id.goto_icon, R.id.fav_button_area}) {
            View v = row.findViewById(id);
            assertTrue(v.getResources().getResourceEntryName(id), v.isShown() && v.getWidth() > 0 && v.getRight() <= tap.getWidth()); // shown, within the row
        }
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.switch_icon)).getDrawable()); // the switch sign shows its picture
        android.widget.ImageView go = row.findViewById(R.id.goto_icon), mark = row.findViewById(R.id.button_favourite); // the go-to and the star read their words (More, Star) on their pictures, and are named so
        assertTrue(Screens.readsOnItsPicture(go) + " " + go.getContentDescription() + ", " + Screens.readsOnItsPicture(mark) + " " + ((View) mark.getParent()).getContentDescription(), Screens.readsOnItsPicture(go) >= 4.5 && "More".contentEquals(go.getContentDescription())
                && Screens.readsOnItsPicture(mark) >= 4.5 && "Star".contentEquals(((View) mark.getParent()).getContentDescription()));
        assertTrue(row.findViewById(R.id.episode_progress_container).isShown()); // Prime Time Khabar is on: its progress shows
        View done = row.findViewById(R.id.episode_progress), track = (View) done.getParent(), column = (View) track.getParent(); // its green part: the share of the programme gone, of its grey track as shown
        int shown = Math.min(track.getRight(), column.getWidth()) - track.getLeft(); // the part of the track its column shows
        assertEquals(track.getWidth(), shown);
        assertEquals(Backend.getCurrentEpisode(101).getProgress(), done.getWidth() / (float) shown, 0.02);
        View star = channels.findViewById(R.id.fav_button_area); // Aaj Samachar's
        Object unstarred = ((android.widget.ImageView) star.findViewById(R.id.button_favourite)).getDrawable().getCurrent().getConstantState();
        star.performClick();
        assertTrue(await(() -> server.requests.contains("POST /api/v2/user/channels")));
        assertTrue(await(() -> Backend.favoritesManager.isFavoriteChannel(101)));
        android.widget.ImageView starred = channels.findViewById(R.id.button_favourite);
        assertTrue(starred.isSelected() && starred.getDrawable().getCurrent().getConstantState() != unstarred); // the star shows starred
        assertTrue(Screens.readsOnItsPicture(starred) >= 4.5 && "Starred".contentEquals(((View) starred.getParent()).getContentDescription())); // its word Starred read on its picture, and spoken
        Screens.first(channels, View.class, v -> v.getId() == R.id.fav_button_area && v.isShown() && !v.findViewById(R.id.button_favourite).isSelected()).performClick();
        assertTrue(await(() -> Backend.favoritesManager.isFavoriteChannel(102) && texts(channels).stream().filter("48"::equals).count() == 2)); // Cinema One HD in Favorites too
        ((android.support.v7.widget.RecyclerView) channels.findViewById(R.id.cg_list)).scrollBy(0, 100000); // to the list's end
        shadowOf(Looper.getMainLooper()).idle();
        View[] stars = new View[1]; // the last row's
        Screens.first(channels, View.class, v -> v.getId() == R.id.fav_button_area && v.isShown() && (stars[0] = v) == null);
        View last = stars[0];
        boolean was = last.findViewById(R.id.button_favourite).isSelected();
        assertTrue("the star " + last.getWidth() + "x" + last.getHeight(), Math.min(last.getWidth(), last.getHeight()) >= Screens.finger(last.getResources()));
        int[] root = new int[2], at = new int[2]; // places on the page (the pager's turn to it is not drawn here)
        channels.getLocationInWindow(root);
        last.getLocationInWindow(at);
        float cx = at[0] - root[0] + last.getWidth() / 2f, cy = at[1] - root[1] + last.getHeight() / 2f;
        for (int id : new int[] {R.id.remote_action_fab, R.id.fab}) {
            View over = channels.findViewById(id);
            over.getLocationInWindow(at);
            assertTrue("the last star's centre at " + cx + "," + cy + ", under " + over.getWidth() + "x" + over.getHeight() + " at " + (at[0] - root[0]) + "," + (at[1] - root[1]),
                    !new android.graphics.RectF(at[0] - root[0], at[1] - root[1], at[0] - root[0] + over.getWidth(), at[1] - root[1] + over.getHeight()).contains(cx, cy));
        }
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) channels.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, cx, cy, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> last.findViewById(R.id.button_favourite).isSelected() != was));

        channels.findViewById(R.id.language_filter).performClick();
        assertTrue(dialogTexts(activity).toString(), await(() -> dialogTexts(activity).contains("tamil")));
        View tamil = find(activity, "tamil");
        assertTrue(((View) tamil.getParent()).getHeight() >= Screens.finger(tamil.getResources())); // a row a finger high
        ((View) tamil.getParent()).performClick();
        assertTrue(texts(channels).toString(), await(() -> !texts(channels).contains("21"))); // Aaj Samachar
        assertTrue(texts(channels).contains("77")); // Kalai TV
        // the filter button shows its picture; its "HD channels" keeps the HD channels only
        android.widget.ImageView fab = channels.findViewById(R.id.fab);
        assertTrue(fab.isShown() && Screens.readsOnItsPicture(fab) >= 4.5 && "Filter".contentEquals(fab.getContentDescription())); // its word read on its picture, and spoken
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String filter : new String[] {"All channels", "HD channels", "SD channels"}) assertTrue(filter, Screens.findText(channels, filter).getHeight() >= Screens.finger(fab.getResources())); // each a finger high
        int behind = android.support.v4.graphics.ColorUtils.compositeColors(((android.graphics.drawable.ColorDrawable) channels.findViewById(R.id.fab_overlay).getBackground()).getColor(), // the veil over a row's star, which the filters lie on
                Screens.drawnColour(((android.widget.ImageView) channels.findViewById(R.id.button_favourite)).getDrawable()));
        for (String filter : new String[] {"All channels", "HD channels", "SD channels"}) assertTrue(filter, android.support.v4.graphics.ColorUtils.calculateContrast(Screens.findText(channels, filter).getCurrentTextColor(), behind) >= 4.5); // each readable on it
        Screens.findText(channels, "HD channels").performClick();
        assertTrue(texts(channels).toString(), await(() -> !texts(channels).contains("77")));
    }

    /** The episode's details as the server gives them (v1/epg/episode/{id}). */
    static EpisodeDetails episodeDetails(int id) throws Exception {
        EpisodeDetails[] out = new EpisodeDetails[1];
        Backend.getEpisodeDetails(id, true, new co.ralderia.sensy.api.Callback<EPGEpisodeDetails>() {
            @Override
            public void success(EPGEpisodeDetails details, Response response) {
                out[0] = EpisodeDetails.fromEPG(details);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        assertTrue(await(() -> out[0] != null));
        return out[0];
    }

    /** S9 with S10: "Remind me" on an upcoming programme of the search listing keeps the reminder; its alarm fires through ReminderTriggerReceiver and shows the reminder notification, whose SWITCH (box and provider picked) switches the box and takes the notification away; taken back, the reminder shows no more, even at the app's next start. */
    @Test
    @Config(qualifiers = "+h1600dp") // the alert row above the results
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the texts' real heights
    public void s9ReminderFiresItsNotification() throws Exception {
        pickProvider(pickBox());
        Notification reminder = remindAndFire(false);
        assertEquals("Morning Khabar", reminder.extras.getString(Notification.EXTRA_TITLE));
        // its big picture, as the phone shows it: the show's picture (its colour, through the overlay) fills most of it, and on it two lines of words, the channel's name and below it the show's title
        android.graphics.Bitmap big = reminder.extras.getParcelable(Notification.EXTRA_PICTURE);
        int[] pixels = new int[big.getWidth() * big.getHeight()];
        big.getPixels(pixels, 0, big.getWidth(), 0, 0, big.getWidth(), big.getHeight());
        java.util.Map.Entry<Integer, Long> most = java.util.Arrays.stream(pixels).boxed().collect(java.util.stream.Collectors.groupingBy(p -> p, java.util.stream.Collectors.counting()))
                .entrySet().stream().max(java.util.Map.Entry.comparingByValue()).get();
        int ground = most.getKey(), show = Screens.drawnColour(android.graphics.drawable.Drawable.createFromPath("stubs/data/sensy/images/show-205.png")); // the show's picture, as the server gives it
        assertTrue(Integer.toHexString(ground) + " over " + most.getValue() + " of " + pixels.length + " px", most.getValue() > pixels.length / 2 && ground >>> 24 == 255
                && Screens.colourDistance(ground, show) < Screens.colourDistance(ground, android.graphics.Color.BLACK));
        List<int[]> lines = new ArrayList<>(); // a line of words: rows that cross six strokes or more of a colour far from the picture's, with its left and right ends
        for (int y = 0; y < big.getHeight(); y++) {
            int strokes = 0, left = big.getWidth(), right = 0;
            for (int x = 1; x < big.getWidth(); x++) {
                boolean word = Screens.colourDistance(pixels[y * big.getWidth() + x], ground) > 300;
                strokes += word && Screens.colourDistance(pixels[y * big.getWidth() + x - 1], ground) <= 300 ? 1 : 0;
                left = word ? Math.min(left, x) : left;
                right = word ? x : right;
            }
            int[] last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
            if (strokes >= 6 && last != null && last[0] == y - 1) lines.set(lines.size() - 1, new int[] {y, Math.min(left, last[1]), Math.max(right, last[2])}); // the line goes on
            else if (strokes >= 6) lines.add(new int[] {y, left, right});
        }
        android.graphics.Paint paint = new android.graphics.Paint(); // the title's line is as much shorter than the name's as its words are
        assertTrue(lines.stream().map(java.util.Arrays::toString).collect(java.util.stream.Collectors.joining()), lines.size() == 2 && Math.abs((lines.get(1)[2] - lines.get(1)[1]) / (float) (lines.get(0)[2] - lines.get(0)[1])
                - paint.measureText("Morning Khabar") / paint.measureText("Aaj Samachar \u2022 21")) < 0.1);
        NotificationManager notifications = (NotificationManager) SensySDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId())); // a phone drops one with no channel
        int sent = ShadowIrEmitter.patterns.size();
        action(reminder, "SWITCH").actionIntent.send();
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > sent));
        assertEquals(null, shadowOf(notifications).getNotification(R.id.reminder_notification));
        // the user takes the reminder back (the listing's Remind me, the episode unticked, Ok); the app, killed, starts again with the guide's server out of reach and the alarm fires: no reminder
        EPGSearchActivity again = search("morning");
        View listing = again.findViewById(R.id.program_listing_view);
        assertTrue(await(() -> texts(listing).contains("Morning Khabar")));
        List<View> showings = new ArrayList<>();
        findAll(listing, "Morning Khabar", showings);
        View remind = showings.get(showings.size() - 1);
        while (remind.findViewById(R.id.remind_me_btn) == null) remind = (View) remind.getParent();
        View set = remind.findViewById(R.id.remind_me_btn);
        assertTrue(await(set::isSelected));
        set.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((View) dialog.findViewById(R.id.remind_this_checkbox).getParent()).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> server.requests.contains("DELETE /api/v1/me/reminders")));
        settle();
        Backend.API_ENDPOINT = "http://127.0.0.1:1/api/"; // nothing listens there: the start's sync of the reminders fails
        try {
            restartSdk();
            alarm(ReminderManager.TRIGGER_REMINDER).operation.send();
            settle();
            assertEquals(null, shadowOf(notifications).getNotification(R.id.reminder_notification));
        } finally {
            Backend.API_ENDPOINT = server.root() + "/api/";
        }
    }

    /**
     * S10 on a phone: the user reminder's SETTINGS action opens the episode with the unsubscribe dialog, its title
     * above the reason and its tick box, ticked, beside it; unticked, Ok unsubscribes nothing.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void s10UntickedUnsubscribeKeepsTheReminders() throws Exception {
        action(remindAndFire(true), "SETTINGS").actionIntent.send();
        EpisodeDetailsActivity details = Robolectric.buildActivity(EpisodeDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        int[] title = new int[2], reason = new int[2];
        dialog.findViewById(R.id.unsubscribe_type).getLocationOnScreen(title);
        dialog.findViewById(R.id.option_one_text).getLocationOnScreen(reason);
        assertTrue(title[1] < reason[1]);
        android.widget.ImageView tick = dialog.findViewById(R.id.option_one_checkbox);
        assertTrue(tick.isShown() && tick.getWidth() > 0 && tick.getHeight() > 0 && tick.getDrawable() != null && tick.isSelected());
        android.graphics.drawable.Drawable ticked = tick.getDrawable().getCurrent();
        tick.performClick();
        assertTrue(!tick.isSelected() && tick.getDrawable().getCurrent() != ticked); // it shows unticked
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("v2/user/unsubscribe")));
    }

    /** From the search listing, "Remind me" on Morning Khabar's later showing (or, with series, on the series); its alarm fires: the reminder's notification. */
    static Notification remindAndFire(boolean series) throws Exception {
        signIn();
        EPGSearchActivity activity = search("morning");
        View listing = activity.findViewById(R.id.program_listing_view);
        assertTrue(texts(listing).toString(), await(() -> texts(listing).stream().filter("Remind me"::equals).count() == 2));
        // the later of the two showings (two hours past the hour): the earlier one may start within the 5 minutes' notice
        List<View> showings = new ArrayList<>();
        findAll(listing, "Morning Khabar", showings);
        View row = showings.get(showings.size() - 1);
        while (row.findViewById(R.id.remind_me_btn) == null) row = (View) row.getParent();
        int unset = ((TextView) row.findViewById(R.id.remind_me_btn)).getCurrentTextColor();
        row.findViewById(R.id.remind_me_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        android.widget.ImageView episode = dialog.getDialog().findViewById(R.id.remind_this_checkbox), all = dialog.getDialog().findViewById(R.id.remind_series_checkbox);
        assertTrue(episode.isSelected() && !all.isSelected() && all.isShown()
                && episode.getDrawable().getCurrent().getConstantState() != all.getDrawable().getCurrent().getConstantState()); // the ticked row shows ticked
        for (View option : new View[] {(View) episode.getParent(), (View) all.getParent()}) assertTrue(option.getHeight() + " px", option.getHeight() >= Screens.finger(option.getResources())); // each row a finger high
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast( // Ok and Cancel readable on the dialog's white
                ((AlertDialog) dialog.getDialog()).getButton(which).getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        if (series) ((View) all.getParent()).performClick();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> server.requests.contains("POST /api/v1/me/reminders")));
        View remind = row.findViewById(R.id.remind_me_btn);
        assertTrue(await(remind::isSelected)); // once the server's answer is in
        assertTrue(((TextView) remind).getCurrentTextColor() != unset); // and shows it
        settle(); // and the reminders' status (the show's reminder), which the notification reads
        remind.performClick(); // opened again, the dialog ticks the reminder that is set, the episode's or the series'
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog again = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(again != dialog.getDialog() && again.findViewById(R.id.remind_this_checkbox).isSelected() != series && again.findViewById(R.id.remind_series_checkbox).isSelected() == series);
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AlarmManager alarms = (AlarmManager) SensySDK.getContext().getSystemService(Context.ALARM_SERVICE);
        assertTrue(await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) SensySDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    static Notification.Action action(Notification n, String title) {
        for (Notification.Action a : n.actions) if (title.contentEquals(a.title)) return a;
        return null;
    }

    /** The scheduled alarm that sends this action. */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager alarms = (AlarmManager) SensySDK.getContext().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    /**
     * S10: after the box and provider are picked in the guide, the user stars a channel (a wrong star is taken back
     * first); the app's next start syncs the reminders, which bring the shows on it as favourite-show reminders
     * (reason type s); the notification's SWITCH switches the box to the channel's number, the media notification's
     * Power goes to the provider's remote, and FAVORITE stars the show, the notification then offering UNFAVORITE.
     */
    @Test
    @Config(qualifiers = "+h1600dp") // the channels under the favourites
    public void s10ActOnTheReminderNotification() throws Exception {
        FragmentActivity activity = pickBox();
        pickProvider(activity);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        View page = page(activity, EPGChannelsFragment.class);
        for (Object[] star : new Object[][] {{"48", 102, true}, {"48", 102, false}, {"21", 101, true}}) { // Cinema One HD, Aaj Samachar by their numbers (their logos stand for their names)
            assertTrue(await(() -> Screens.findText(page, (String) star[0]) != null));
            View row = Screens.findText(page, (String) star[0]);
            while (row.findViewById(R.id.fav_button_area) == null) row = (View) row.getParent();
            row.findViewById(R.id.fav_button_area).performClick();
            assertTrue(await(() -> Backend.favoritesManager.isFavoriteChannel((Integer) star[1]) == (Boolean) star[2]));
            settle();
        }

        guide.pause().stop().destroy();
        settle();
        restartSdk();
        FragmentActivity restarted = startGuide();
        ((ViewPager) restarted.findViewById(R.id.pager)).setCurrentItem(1, false);
        // the reminder comes later than the remote the guide restores (its box and provider): the channel's switch shows
        assertTrue(await(() -> Screens.findText(page(restarted, EPGChannelsFragment.class), "21") != null
                && channelRow(page(restarted, EPGChannelsFragment.class), "21").findViewById(R.id.icon_remote).isShown())); // Aaj Samachar's
        for (String watched : new String[] {"21", "48"}) { // watched first: the lock screen's other shows
            assertTrue(watched, await(() -> Screens.findText(page(restarted, EPGChannelsFragment.class), watched) != null));
            channelRow(page(restarted, EPGChannelsFragment.class), watched).performLongClick();
        }
        assertTrue(await(() -> alarm(ReminderManager.TRIGGER_REMINDER) != null));
        alarm(ReminderManager.TRIGGER_REMINDER).operation.send();
        NotificationManager notifications = (NotificationManager) SensySDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // the reminder's notification by its title: the guide's media notification may be shown too
        Callable<Notification> reminder = () -> shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Morning Khabar".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
        assertTrue(shadowOf(notifications).getAllNotifications().toString(), await(() -> reminder.call() != null));
        Notification shown = reminder.call();

        int sent = ShadowIrEmitter.patterns.size();
        action(shown, "SWITCH").actionIntent.send();
        assertTrue(await(() -> "Switching to 21 on Metro Cable".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > sent));

        // the switched-to show is the media notification (with its image): Power goes to the provider's remote
        assertTrue(await(() -> shadowOf(notifications).getNotification(R.id.media_notification) != null));
        int powered = ShadowIrEmitter.patterns.size();
        action(shadowOf(notifications).getNotification(R.id.media_notification), "Power").actionIntent.send();
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > powered));
        // the lock screen's other shows (the alternates notification, small and big): each switch reads Switch on its picture, is named so, and switches the box
        assertTrue(await(() -> shadowOf(notifications).getNotification(R.id.alt_switch_notification) != null));
        Notification alternates = shadowOf(notifications).getNotification(R.id.alt_switch_notification);
        for (android.widget.RemoteViews views : new android.widget.RemoteViews[] {alternates.contentView, alternates.bigContentView}) {
            View lock = views.apply(SensySDK.getContext(), new android.widget.FrameLayout(SensySDK.getContext()));
            for (int id : new int[] {R.id.remote_switch, R.id.remote_switch2}) {
                android.widget.ImageView to = lock.findViewById(id);
                assertTrue(Screens.readsOnItsPicture(to) + " " + to.getContentDescription(), Screens.readsOnItsPicture(to) >= 4.5 && "Switch".contentEquals(to.getContentDescription()));
                int switched = ShadowIrEmitter.patterns.size();
                to.performClick();
                assertTrue(await(() -> ShadowIrEmitter.patterns.size() > switched));
            }
        }

        action(shown, "FAVORITE").actionIntent.send();
        assertTrue(await(() -> Backend.favoritesManager.isFavoriteShow(205)));
        assertTrue(await(() -> action(reminder.call(), "UNFAVORITE") != null)); // shown again, it offers to take the favourite back
    }

    /** S4: after the box and provider are picked in the guide, a long press on each of two channels sends its number on the provider through the box's remote (IR). */
    @Test
    public void s4SwitchTheSetTopBoxToAChannel() throws Exception {
        FragmentActivity activity = pickBox();
        pickProvider(activity);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        View page = page(activity, EPGChannelsFragment.class);
        for (String[] channel : new String[][] {{"Cinema One HD", "48"}, {"Aaj Samachar", "21"}}) {
            assertTrue(await(() -> Screens.findText(page, channel[1]) != null)); // the row by its number (its logo stands for its name)
            int sent = ShadowIrEmitter.patterns.size();
            channelRow(page, channel[1]).performLongClick();
            assertEquals("Switching to " + channel[1] + " on Metro Cable", ShadowToast.getTextOfLatestToast());
            assertTrue(await(() -> ShadowIrEmitter.patterns.size() > sent));
        }
        // the row shows its remote sign, and its go-to button (with its picture) searches the channel's shows
        View row = channelRow(page, "21");
        android.widget.ImageView remote = row.findViewById(R.id.icon_remote), go = row.findViewById(R.id.goto_icon);
        assertTrue(remote.isShown() && remote.getDrawable() != null && go.isShown() && go.getDrawable() != null);
        assertTrue(go.getWidth() + "x" + go.getHeight(), Math.min(go.getWidth(), go.getHeight()) >= Screens.finger(go.getResources())); // a finger's size
        go.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(EPGSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Aaj Samachar", search.getStringExtra(SearchManager.QUERY));
    }

    /**
     * S12: phrases said to the guide's voice button, which the India assistant (the speech stand-in) answers with
     * the guide's commands: a phrase it does not know does nothing; a channel number goes to the box's remote; the AC
     * maker and remote are named (the LCN data's ac_manufacturers, v1/acremotes), then 27 degrees is sent as the AC's frame.
     */
    @Test
    public void s12VoiceCommandActions() throws Exception {
        FragmentActivity activity = pickBox();
        pickProvider(activity);
        View voice = activity.findViewById(R.id.voice_action_fab);
        int sent = ShadowIrEmitter.patterns.size();
        say(voice, "hello there");
        say(voice, "switch to channel 48");
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > sent));
        say(voice, "my AC is a Cool Air");
        assertTrue(await(() -> RemoteManager.getAcManufacturer() != null));
        say(voice, "use the Cool Air AC remote");
        assertTrue(await(() -> RemoteManager.getAcRemote() != null));
        int before = ShadowIrEmitter.patterns.size();
        say(voice, "set the AC to 27 degrees");
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > before));
        assertEquals("set the AC to 27 degrees", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.contains("GET /api/v1/acremotes/601"));
    }

    /** S12: a phrase heard just as the user leaves the guide is dropped; the app does not crash on its late toast. */
    @Test
    public void s12VoiceResultAfterLeavingTheGuide() throws Exception {
        signIn();
        com.xiaomi.ai.SpeechEngine.say("hello there");
        startGuide().findViewById(R.id.voice_action_fab).performClick();
        guide.pause().stop().destroy();
        guide = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user says the phrase and taps the voice button. */
    static void say(View voice, String phrase) throws Exception {
        com.xiaomi.ai.SpeechEngine.say(phrase);
        voice.performClick();
        settle();
    }

    /** S13: the bundled LCN data answers first; the manifest's newer data version is downloaded and then answers lookups offline. */
    @Test
    public void s13OfflineLcnData() throws Exception {
        assertEquals(1, Backend.getLCNStoreVersion());
        signIn();
        assertTrue(await(() -> Backend.getLCNStoreVersion() == 2));
        assertTrue(server.requests.contains("GET /api/v1/remotes/manifest"));
        assertTrue(server.requests.contains("GET /lcndata/lcndb-v2.db"));

        ProviderInfo[] found = new ProviderInfo[1];
        Backend.getTvProviderInfo("city-digital", new co.ralderia.sensy.api.Callback<ProviderInfo>() {
            @Override
            public void success(ProviderInfo info, Response response) {
                found[0] = info;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        assertTrue(await(() -> found[0] != null));
        assertEquals("City Digital", found[0].tvProvider.title);
        assertEquals(102, found[0].channels.get("8").id);
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("city-digital")));
    }

    /** S15: a timeline item opens the detail screen, which lists what v1/epg/detail served for it. */
    @Test
    public void s15TimelineDetail() throws Exception {
        signIn();
        TimelineItem item = new TimelineItem();
        item.title = "Cricket Live";
        item.item_type = "channel";
        item.item_id = 104;
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("timelineItem", item)).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).toString(), await(() -> texts(root).contains("Test Match Day 2")));
        assertTrue(texts(root).contains("Similar Shows"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v1/epg/detail/channel/104")));
        View back = activity.findViewById(R.id.action_back);
        assertTrue(back.getWidth() + " wide", back.getWidth() >= Screens.finger(back.getResources())); // Back a finger wide
        int cover = ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.cover_image).getBackground()).getColor(); // and readable on the cover it lies on
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) back).getCurrentTextColor(), cover) >= 4.5);
    }

    /** S7: a search typed on the guide's search screen lists the programmes v1/epg/search found for the words, or for a person's name the shows they host, and none for blanks; a time filter keeps that time's shows, and a recent search's clear forgets it. */
    @Test
    @Config(qualifiers = "+h1600dp") // the alert row above the results
    public void s7SearchProgrammes() throws Exception {
        signIn();
        EPGSearchActivity activity = search("khabar");
        View listing = activity.findViewById(R.id.program_listing_view);
        assertTrue(texts(listing).toString(), await(() -> texts(listing).contains("Prime Time Khabar")));
        assertTrue(texts(listing).toString(), texts(listing).contains("Morning Khabar"));
        assertTrue(!texts(listing).contains("The Long Voyage"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v1/epg/search") && r.contains("q=khabar")));

        listing.findViewById(R.id.set_alert).performClick();
        assertTrue(await(() -> texts(listing).contains("Done !")));
        assertTrue(server.requests.contains("POST /api/v1/user/alerts"));
        TextView question = listing.findViewById(R.id.channel_like_question); // the unstarred channel's question, shown, reads words
        assertTrue(question.isShown() && question.getText().length() > 0);
        for (boolean starred : new boolean[] {true, false}) { // the one channel's star, tapped twice: the panel shows what the server keeps
            listing.findViewById(R.id.fav_button_area).performClick();
            assertTrue(await(() -> Backend.favoritesManager.isFavoriteChannel(101) == starred));
            assertTrue(texts(listing).toString(), listing.findViewById(R.id.button_favourite).isSelected() == starred && texts(listing).contains(activity.getString(R.string.fav_caption_complete)) == starred);
        }
        // the filter button shows its picture and opens the time filters; "Playing now" searches again, the list still shown
        android.widget.ImageView fab = activity.findViewById(R.id.fab);
        assertTrue(fab.isShown() && Screens.readsOnItsPicture(fab) >= 4.5 && "Filter".contentEquals(fab.getContentDescription())); // its word read on its picture, and spoken
        fab.performClick(); // open, it says what a tap does now: Close, not the search box's Clear
        assertTrue(fab.getContentDescription() + "", Screens.readsOnItsPicture(fab) >= 4.5 && "Close".contentEquals(fab.getContentDescription())
                && fab.getDrawable().getConstantState() != ((android.widget.ImageView) activity.findViewById(R.id.searchbox_clear_btn)).getDrawable().getConstantState());
        int veiled = android.support.v4.graphics.ColorUtils.compositeColors(((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.background_tint).getBackground()).getColor(), // the veil over a row's Remind me, which the filters lie on
                ((TextView) listing.findViewById(R.id.remind_me_btn)).getCurrentTextColor());
        for (int id : new int[] {R.id.fab_label1, R.id.fab_label2, R.id.fab_label3, R.id.fab_label4, R.id.fab_label5}) if (((View) activity.findViewById(id).getParent()).isShown()) assertTrue(((TextView) activity.findViewById(id)).getText().toString(), // each readable on it
                android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) activity.findViewById(id)).getCurrentTextColor(), veiled) >= 4.5);
        clickRow(Screens.findText(activity.getWindow().getDecorView(), "Playing now"));
        assertTrue(await(() -> server.requests.stream().anyMatch(r -> r.contains("fq_showtime=playing_now"))));
        assertTrue(texts(listing).toString(), await(() -> texts(listing).contains("Prime Time Khabar") && !texts(listing).contains("Morning Khabar"))); // on air, not the one starting in the hour

        TextView box = activity.findViewById(R.id.show_search);
        box.setText(" "); // a blank, no word: nothing found, no one's alerts offered
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(texts(listing).toString(), await(() -> texts(listing).contains(activity.getString(R.string.error_no_results)) && !texts(listing).contains("Prime Time Khabar")));
        assertTrue(texts(listing).toString(), texts(listing).stream().noneMatch(text -> text.startsWith(activity.getString(R.string.alerts_cfa, ""))) && !texts(listing).contains("Cinema One HD"));
        box.setText("Ravi Kumar"); // a person: the shows they host
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(texts(listing).toString(), await(() -> texts(listing).contains(activity.getString(R.string.alerts_cfa, "Ravi Kumar")) && texts(listing).contains("Prime Time Khabar") && !texts(listing).contains("Morning Khabar")));

        box.setText("21"); // digits, with no TV provider: no channel's number matches, and nothing else
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(texts(listing).toString(), await(() -> texts(listing).contains(activity.getString(R.string.error_no_results))));
        assertTrue(texts(listing).toString(), !texts(listing).contains("Aaj Samachar")); // the one channel's header of the search before is gone
        View clear = activity.findViewById(R.id.searchbox_clear_btn);
        assertTrue(clear.getWidth() + "x" + clear.getHeight(), clear.isShown() && clear.getWidth() >= Screens.finger(clear.getResources()) && clear.getHeight() >= Screens.finger(clear.getResources())); // a bar's back's size
        assertTrue("its word on its picture", Screens.readsOnItsPicture((android.widget.ImageView) clear) >= 4.5 && "Clear".contentEquals(clear.getContentDescription()));
        clear.performClick();
        assertEquals("", box.getText().toString());

        EPGSearchActivity again = searchScreen();
        View recommendations = again.findViewById(R.id.recommendations_view);
        assertTrue(texts(recommendations).toString(), await(() -> texts(recommendations).contains("Ravi Kumar")));
        assertTrue(!again.findViewById(R.id.program_listing_view).isShown()); // no listing's star and filter button under the recent searches
        View forget = ((View) Screens.findText(recommendations, "Ravi Kumar").getParent()).findViewById(R.id.search_facet_clear_btn);
        assertTrue(forget.getWidth() + "x" + forget.getHeight(), forget.isShown() && forget.getHeight() >= Screens.finger(forget.getResources()));
        assertTrue(!((View) forget.getParent()).findViewById(R.id.ic_remote).isShown()); // a recent search has no remote sign: its tap searches
        android.widget.ImageView emptied = again.findViewById(R.id.searchbox_clear_btn); // the empty box has no clear; typed in, it shows the clear's picture, as a recent search's
        assertTrue(!emptied.isShown());
        ((TextView) again.findViewById(R.id.show_search)).setText("r");
        assertTrue(emptied.isShown() && Screens.drawnColour(emptied.getDrawable()) == Screens.drawnColour(((android.widget.ImageView) forget).getDrawable()));
        ((TextView) again.findViewById(R.id.show_search)).setText("");
        forget.performClick();
        assertTrue(texts(recommendations).toString(), await(() -> !texts(recommendations).contains("Ravi Kumar") && texts(recommendations).contains("khabar")));
        View asked = searchScreen().findViewById(R.id.recommendations_view);
        assertTrue(texts(asked).toString(), await(() -> texts(asked).contains("khabar")) && !texts(asked).contains("Ravi Kumar"));
        ((TextView) again.findViewById(R.id.show_search)).setText("cinema");
        assertTrue(texts(recommendations).toString(), await(() -> texts(recommendations).contains("Cinema One HD")));
        View channel = (View) Screens.findText(recommendations, "Cinema One HD").getParent(); // a row, tapped to search
        assertTrue(channel.getHeight() + " high", channel.getHeight() >= Screens.finger(channel.getResources()));
        View back = activity.findViewById(R.id.back_button);
        assertTrue(back.getWidth() + " wide", back.getWidth() >= Screens.finger(back.getResources())); // the bar's Back a finger wide

        RuntimeEnvironment.setQualifiers("+w360dp-h640dp"); // a phone: a word three facets hold (Drama, Ravi Kumar, Meera Iyer) lists them in a row, cards side by side
        android.support.v7.widget.RecyclerView results = search("ra").findViewById(R.id.program_listing);
        assertTrue(await(() -> results.getAdapter().getItemCount() > 1));
        results.scrollToPosition(results.getAdapter().getItemCount() - 1); // the user scrolls down to the row
        assertTrue(texts(results).toString(), await(() -> texts(results).contains("Drama")));
        android.support.v7.widget.RecyclerView row = results.findViewById(R.id.facets_holder);
        int whole = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            View card = row.getChildAt(i);
            TextView title = card.findViewById(R.id.facet_title);
            if (card.getLeft() >= 0 && card.getRight() <= row.getWidth() && title.getLayout().getLineWidth(0) <= title.getWidth() && Screens.reads(title) >= 4.5) whole++; // the card whole on the screen, its name readable
        }
        assertTrue(whole + " of " + row.getChildCount() + " cards whole in " + row.getWidth() + " px", whole > 1);
    }

    /**
     * S7 with Metro Cable: a digits-only search ("2") lists what is on the channels whose number starts with it (Aaj Samachar, 21)
     * ahead of the programmes found; the on-air row's Switch and a suggestion's remote sign, tapped, switch the box to the channel.
     */
    @Test
    @Config(qualifiers = "+h1600dp") // the alert row above the results
    public void s7DigitsListTheChannelsProgrammeFirst() throws Exception {
        pickProvider(pickBox());
        View listing = search("2").findViewById(R.id.program_listing_view);
        assertTrue(texts(listing).toString(), await(() -> texts(listing).contains("Test Match Day 2")));
        assertTrue(texts(listing).toString(), texts(listing).contains("Prime Time Khabar") && texts(listing).indexOf("Prime Time Khabar") < texts(listing).indexOf("Test Match Day 2"));

        // the on-air row's Switch, tapped where it shows, switches the box to its channel; its bar is the share gone of its track
        View row = Screens.findText(listing, "Prime Time Khabar");
        while (!row.hasOnClickListeners()) row = (View) row.getParent(); // the row, which opens the programme
        View label = row.findViewById(R.id.switch_now_btn), bar = row.findViewById(R.id.episode_progress_container);
        assertTrue(label.isShown() && bar.isShown());
        assertEquals(((View) bar.getParent()).getWidth() * Backend.getCurrentEpisode(101).getProgress(), bar.getWidth(), 2);
        int page = ((android.graphics.drawable.ColorDrawable) row.getRootView().getBackground()).getColor();
        for (int id : new int[] {R.id.episode_channel_name, R.id.episode_start_time, R.id.episode_playing_status, R.id.remind_me_btn}) { // its lines and "Started ..." readable on the page
            int colour = ((TextView) row.findViewById(id)).getCurrentTextColor();
            assertTrue(row.getResources().getResourceEntryName(id) + " " + Integer.toHexString(colour) + " on " + Integer.toHexString(page), android.support.v4.graphics.ColorUtils.calculateContrast(colour, page) >= 4.5);
        }
        int sent = ShadowIrEmitter.patterns.size();
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(label);
        assertEquals("Switching to 21 on Metro Cable", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > sent));

        // a suggestion on air shows its remote sign, a finger's size, which switches the box to it
        EPGSearchActivity suggest = searchScreen();
        View recommendations = suggest.findViewById(R.id.recommendations_view);
        ((TextView) suggest.findViewById(R.id.show_search)).setText("cinema");
        assertTrue(texts(recommendations).toString(), await(() -> texts(recommendations).contains("Cinema One HD")));
        android.widget.ImageView remote = ((View) Screens.findText(recommendations, "Cinema One HD").getParent()).findViewById(R.id.ic_remote);
        assertTrue(remote.getWidth() + "x" + remote.getHeight(), remote.isShown() && remote.getDrawable() != null && Math.min(remote.getWidth(), remote.getHeight()) >= Screens.finger(remote.getResources()));
        int before = ShadowIrEmitter.patterns.size();
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(remote);
        assertEquals("Switching to 48 on Metro Cable", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> ShadowIrEmitter.patterns.size() > before));
    }

    /** S8: a card of the EPG tab's on-air page opens the episode page, which shows the episode the server details (v1/epg/episode/{id}) and whose genre chip lists that genre's programmes; a show's deep link (v1/epg/show?url=) opens its next episode, which lists the show's next showing; an unknown one the error row. */
    @Test
    @Config(qualifiers = "+h1600dp") // the next showing's row below the show's facts
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the texts' real heights
    public void s8EpisodeDetails() throws Exception {
        signIn();
        FragmentActivity guide = startGuide();
        View root = guide.getWindow().getDecorView();
        assertTrue(await(() -> Screens.findText(root, "The Long Voyage") != null));
        View card = Screens.findText(root, "The Long Voyage");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        Intent open = shadowOf(guide).getNextStartedActivity();
        assertEquals(EpisodeDetailsActivity.class.getName(), open.getComponent().getClassName());
        EpisodeDetailsActivity activity = Robolectric.buildActivity(EpisodeDetailsActivity.class, open).setup().get();
        View page = activity.findViewById(R.id.episode_details);
        assertTrue(texts(page).toString(), await(() -> texts(page).contains("The Long Voyage")));
        assertTrue(texts(page).toString(), texts(page).stream().anyMatch(t -> t.contains("Cinema One HD")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v1/epg/episode/302")));
        int[] header = new int[2], back = new int[2];
        page.getLocationInWindow(header);
        activity.findViewById(R.id.action_back).getLocationInWindow(back);
        assertTrue(header[1] + " under " + back[1], header[1] >= back[1] + activity.findViewById(R.id.action_back).getHeight()); // the header lies below the bar's back
        android.widget.ImageView cover = page.findViewById(R.id.cover_bg); // the show's picture, once loaded, drawn behind the header's words under its mask, and the words read on it
        assertTrue(await(() -> cover.getDrawable() != null));
        int picture = android.support.v4.graphics.ColorUtils.compositeColors(((android.graphics.drawable.ColorDrawable) page.findViewById(R.id.cover_mask).getBackground()).getColor(), Screens.drawnColour(cover.getDrawable().getConstantState().newDrawable()));
        for (int id : new int[] {R.id.episode_card_title, R.id.episode_channel_name, R.id.episode_start_time, R.id.episode_playing_status}) {
            TextView word = page.findViewById(id);
            assertTrue(word.getText() + " on " + Integer.toHexString(Screens.behind(word)) + ", the picture " + Integer.toHexString(picture), Screens.colourDistance(Screens.behind(word), picture) <= 6 && Screens.reads(word) >= 4.5);
        }
        android.widget.ImageView share = activity.findViewById(R.id.share_action); // a finger's size, its word readable on its picture, and its spoken name
        assertTrue(share.getWidth() + " px", Math.min(share.getWidth(), share.getHeight()) >= Screens.finger(share.getResources()) && Screens.readsOnItsPicture(share) >= 4.5);
        assertEquals("Share", share.getContentDescription());
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(share);
        Intent chooser = shadowOf(activity).getNextStartedActivity(); // the episode, sent as text
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(sent.getExtras()), Intent.ACTION_SEND.equals(sent.getAction()) && sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Long Voyage"));
        View drama = Screens.findText(activity.getWindow().getDecorView(), "Drama"); // the shown genre chip searches "english Drama Movies": the programmes of that genre
        while (!drama.hasOnClickListeners()) drama = (View) drama.getParent();
        drama.performClick();
        View found = Robolectric.buildActivity(EPGSearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.program_listing_view);
        assertTrue(texts(found).toString(), await(() -> texts(found).contains("The Long Voyage")));
        assertTrue(texts(found).toString(), !texts(found).contains("Test Match Day 2")); // English too, but Cricket

        View link = deepLink("android-app://co.ralderia.appsense/sensy/show/205");
        assertTrue(texts(link).toString(), await(() -> texts(link).contains("Morning Khabar") && texts(link).stream().anyMatch(t -> t.contains("Aaj Samachar"))));
        assertEquals(texts(link).toString(), 1, texts(link).stream().filter("Remind me"::equals).count()); // one Remind me, the actions row's, which shows the reminder once set
        assertTrue(texts(link).toString(), texts(link).contains("Genres")); // the label over the genre chips in words
        long hour = System.currentTimeMillis() / 3600000L * 3600000L; // the show airs again at +120 min (episode 307) of the hour the server answered in (this one or, past an hour's turn, the last): its next showing's row, with that time
        java.text.DateFormat time = android.text.format.DateFormat.getTimeFormat(link.getContext());
        assertTrue(texts(link).toString(), texts(link.findViewById(R.id.next_showing)).stream().anyMatch(t -> t.endsWith(time.format(new java.util.Date(hour + 120 * 60000L))) || t.endsWith(time.format(new java.util.Date(hour + 60 * 60000L)))));
        View showing = ((android.view.ViewGroup) link.findViewById(R.id.next_showing)).getChildAt(0); // that row, which a tap opens its reminder from: a finger high
        assertTrue(showing.getHeight() + " px", showing.getHeight() >= Screens.finger(showing.getResources()));
        View more = Screens.findText(link, "More"); // More shows the show's facts
        while (!more.hasOnClickListeners()) more = (View) more.getParent();
        more.performClick();
        assertTrue(texts(link).toString(), texts(link).containsAll(List.of("Language", "hindi", "Type", "tvshow")));
        for (String control : new String[] {"Star", "News"}) { // the show's star and its genre, which searches the genre: a finger's size
            View tap = Screens.findText(link, control);
            while (!tap.isClickable()) tap = (View) tap.getParent();
            assertTrue(control + " " + tap.getWidth() + "x" + tap.getHeight(), Math.min(tap.getWidth(), tap.getHeight()) >= Screens.finger(tap.getResources()));
        }
        View unknown = deepLink("android-app://co.ralderia.appsense/sensy/show/999");
        assertTrue(texts(unknown).toString(), await(() -> texts(unknown).contains(unknown.getContext().getString(R.string.error_loading))));
    }

    /** The episode page as a deep link (ACTION_VIEW with the show's link) opens it. */
    static View deepLink(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), EpisodeDetailsActivity.class);
        return Robolectric.buildActivity(EpisodeDetailsActivity.class, view).setup().get().getWindow().getDecorView();
    }

    /**
     * A new user's box and provider from the guide: the box switch opens the box setup (no box yet), whose lineups
     * are the providers' brands (stb/lineup/match/1 on the guide's host); the Metro box is saved with its code set and
     * picked in the guide's box panel, which hands its provider brand on; as the brand has two providers, the guide's
     * provider row asks for the region. Returns the guide.
     */
    FragmentActivity pickBox() throws Exception {
        signIn();
        FragmentActivity activity = startGuide();
        activity.findViewById(R.id.btn_stb_list).performClick();
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity setup = Robolectric.buildActivity(
                com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View lineups = setup.findViewById(R.id.ir_brand_listview);
        assertTrue(await(() -> {
            Screens.layOut(lineups);
            return Screens.findText(lineups, "Metro") != null;
        }));
        clickRow(Screens.findText(lineups, "Metro"));
        FragmentActivity edit = (FragmentActivity) Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> edit.findViewById(R.id.btn_bottom).isEnabled()));
        edit.findViewById(R.id.btn_bottom).performClick();

        activity.findViewById(R.id.btn_stb_list).performClick();
        pickFromPanel(com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance().getTvDeviceList().get(0).name);
        assertTrue(await(() -> Integer.valueOf(12).equals(RemoteManager.getSelectedBrandId())));
        return activity;
    }

    /** Picks the box of this name in the guide's box panel. */
    static void pickFromPanel(String name) throws Exception {
        View boxes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(await(() -> {
            Screens.layOut(boxes);
            return Screens.findText(boxes, name) != null;
        }));
        clickRow(Screens.findText(boxes, name));
    }

    /** S5: from the guide, the picked box's provider brand has two providers, which the provider screen groups by state (v1/epg/providers?brand=); its Back closes it; a wrong state is left with back, then the user's state and provider are taken, with its remote codes and channel numbers from the LCN store. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the Back word's contrast
    public void s5PickTheTvProviderAndLoadItsRemote() throws Exception {
        FragmentActivity activity = pickBox();
        assertTrue(await(() -> activity.findViewById(R.id.view_button) != null));
        activity.findViewById(R.id.view_button).performClick(); // the provider screen, left by its Back: a word readable on the screen, a finger's size
        assertTrue(await(() -> find(activity, "Maharashtra") != null && find(activity, "Maharashtra").getWidth() > 0));
        laidOut(activity); // as shown: the guide hides the provider search box (isSDK), the user picks from the list
        TextView back = Screens.findText(dialogViews(activity.getSupportFragmentManager().getFragments()).get(0), "Back");
        assertTrue(Screens.reads(back) + " " + back.getWidth() + "x" + back.getHeight(), Screens.reads(back) >= 4.5 && Math.min(back.getWidth(), back.getHeight()) >= Screens.finger(back.getResources()));
        back.performClick();
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("TVProviderSelectionFragmentNew") == null));
        pickProvider(activity);
        assertEquals("metro-cable", RemoteManager.getTvProvider().slug);
        assertTrue(server.requests.contains("GET /api/v1/epg/providers?brand=12"));
        assertEquals("48", RemoteManager.getTvProvider().getChannelCode(102));
    }

    /** S5 after the phone turns: the guide, kept across the turn, still refreshes its pages, so the provider picked then shows on its On Air page. */
    @Test
    public void s5ProviderPickedAfterATurnShowsOnTheGuide() throws Exception {
        pickBox();
        RuntimeEnvironment.setQualifiers("+land"); // the phone turned
        guide.configurationChange();
        guide.visible(); // the turned screen shown again
        FragmentActivity turned = guide.get();
        pickProvider(turned);
        View page = page(turned, co.ralderia.sensy.view.EPGShowsFragment.class);
        assertTrue(texts(page).toString(), await(() -> texts(page).contains("Using Metro Cable")));
    }

    /** The guide's provider row (its button) opens the provider screen for the box's brand: Tamil Nadu by mistake, back, then Maharashtra and Metro Cable. */
    static void pickProvider(FragmentActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        assertTrue(await(() -> root.findViewById(R.id.view_text) != null && ((TextView) root.findViewById(R.id.view_text)).getText().toString().startsWith("Select your region")));
        root.findViewById(R.id.view_button).performClick();
        assertTrue(await(() -> find(activity, "Maharashtra") != null && find(activity, "Maharashtra").getWidth() > 0));
        View screen = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TVProviderSelectionFragmentNew")).getDialog().getWindow().getDecorView();
        assertTrue(screen.getWidth() + " of " + root.getWidth(), screen.getWidth() >= root.getWidth() * 9 / 10); // not narrowed to its texts
        assertTrue(dialogTexts(activity).toString(), await(() -> laidOut(activity).contains("Maharashtra") && laidOut(activity).contains("Tamil Nadu")));
        assertTrue(dialogTexts(activity).toString(), dialogTexts(activity).contains("Select your state")); // its title in words
        assertTrue(!((View) find(activity, "Tamil Nadu").getParent()).findViewById(R.id.tvprovider_status).isShown()); // a state has no status line
        clickRow(find(activity, "Tamil Nadu"));
        assertTrue(await(() -> laidOut(activity).contains("Metro Cable South")));
        clickRow(find(activity, "Back")); // the screen's Back: one step back
        assertTrue(await(() -> laidOut(activity).contains("Maharashtra")));
        clickRow(find(activity, "Maharashtra"));
        assertTrue(dialogTexts(activity).toString(), await(() -> laidOut(activity).contains("Metro Cable") && !laidOut(activity).contains("Metro Cable South")));
        assertTrue(((View) find(activity, "Metro Cable").getParent().getParent()).getHeight() >= Screens.finger(root.getResources())); // its row a finger high
        TextView loading = ((View) find(activity, "Metro Cable").getParent()).findViewById(R.id.tvprovider_status);
        clickRow(find(activity, "Metro Cable"));
        assertEquals("Loading…", loading.getText().toString()); // the tapped provider says it loads, readable on the screen
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(loading.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TVProviderSelectionFragmentNew")).getView().getBackground()).getColor()) >= 4.5);
        assertTrue(await(() -> RemoteManager.getTvProvider() != null && RemoteManager.isSwitchAvailable()));
    }

    /** The texts of the dialogs, laid out as the screen shows them. */
    static List<String> laidOut(FragmentActivity activity) {
        for (View v : dialogViews(activity.getSupportFragmentManager().getFragments())) Screens.layOut(v);
        return dialogTexts(activity);
    }

    /** Clicks the list row that holds this view. */
    static void clickRow(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** S6: on the TV box picked in the guide, the provider row's Setup opens the wizard: cable, then input, then the provider step, whose Change lists the providers' brands (v1/epg/provider_brands); Sky's one provider is taken and kept by the box, and ticked when Change lists the brands again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the status icons' colours
    public void s6TvSetupWizard() throws Exception {
        standin.wifi.TvBox tv = new standin.wifi.TvBox().start();
        com.evlerio.phone.remotecontroller.TvConnection connection = new com.evlerio.phone.remotecontroller.TvConnection(tv);
        try {
            FragmentActivity activity = pickWifiBox(tv);
            View root = activity.getWindow().getDecorView();
            assertTrue(await(() -> Screens.findText(root, "Setup") != null));
            Screens.findText(root, "Setup").performClick();
            pickProviderInWizard(activity, "HDMI 2", true);
            assertEquals("sky-digital", tv.guideProvider);
            row(activity.getSupportFragmentManager().findFragmentByTag("TVSetupFragment").getView()).findViewById(R.id.change_stb_button).performClick(); // Change again lists the brands, Sky ticked as the current one, Metro not
            assertTrue(await(() -> laidOut(activity).contains("Sky") && laidOut(activity).contains("Metro")));
            View sky = (View) find(activity, "Sky").getParent().getParent(), metro = (View) find(activity, "Metro").getParent().getParent();
            assertTrue(sky.findViewById(R.id.checkmark).isShown() && !metro.findViewById(R.id.checkmark).isShown());
        } finally {
            SensySDK.getIrManager().disconnectWifiRemote();
            tv.stop();
            connection.end();
        }
    }

    /** In the wizard: next, the input, next (with noneFirst, next again: the summary asks for the provider, the box having none; its Back returns), then the provider step's Change and the brand Sky (one provider, taken at once). */
    static void pickProviderInWizard(FragmentActivity activity, String input, boolean noneFirst) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("TVSetupFragment").getView();
        TextView title = page.findViewById(R.id.view_h1); // the cable step's, readable on the page
        int colour = ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor();
        assertTrue(title.getText() + " on " + Integer.toHexString(colour), title.length() > 0 && Math.abs(Screens.lightness(colour) - Screens.lightness(title.getCurrentTextColor())) >= 125);
        assertTrue(Integer.toHexString(title.getCurrentTextColor()), android.support.v4.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), colour) >= 4.5); // its grey too
        page.findViewById(R.id.next).performClick();
        View inputs = row(page);
        Screens.layOut(inputs);
        for (String each : new String[] {"HDMI 1", "HDMI 2", "HDMI 3", "AV"}) assertTrue(each, Screens.findText(inputs, each).getHeight() >= Screens.finger(inputs.getResources())); // each a finger high
        ((View) Screens.findText(inputs, input)).performClick();
        TextView picked = Screens.findText(row(page), input), other = Screens.findText(row(page), "AV"); // the picked input apart from the others, its word readable
        int pickedColour = ((android.graphics.drawable.BitmapDrawable) picked.getBackground()).getBitmap().getPixel(8, 8), otherColour = ((android.graphics.drawable.BitmapDrawable) other.getBackground()).getBitmap().getPixel(8, 8);
        assertTrue(Integer.toHexString(pickedColour) + " " + Integer.toHexString(otherColour), Screens.colourDistance(pickedColour, otherColour) > 150
                && Math.abs(Screens.lightness(pickedColour) - Screens.lightness(picked.getCurrentTextColor())) >= 125 && Math.abs(Screens.lightness(otherColour) - Screens.lightness(other.getCurrentTextColor())) >= 125);
        page.findViewById(R.id.next).performClick();
        if (noneFirst) {
            page.findViewById(R.id.next).performClick();
            View summary = row(page), line = summary.findViewById(R.id.provider_selection);
            assertEquals("Select your DTH/Cable", ((TextView) line).getText().toString());
            // its status icons lie beside their lines, a missing one's colour apart from a set one's and the page's
            android.widget.ImageView cross = summary.findViewById(R.id.provider_status_icon), check = summary.findViewById(R.id.hdmi_status_icon);
            assertTrue(cross.getWidth() + " px", cross.getWidth() < line.getWidth() && cross.getTop() < line.getBottom() && cross.getBottom() > line.getTop());
            int shown = ((android.graphics.drawable.BitmapDrawable) cross.getDrawable()).getBitmap().getPixel(8, 8), set = ((android.graphics.drawable.BitmapDrawable) check.getDrawable()).getBitmap().getPixel(8, 8);
            int[] colours = {shown, set, ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor()};
            for (int a = 0; a < 3; a++) for (int b = a + 1; b < 3; b++) assertTrue(Integer.toHexString(colours[a]) + " " + Integer.toHexString(colours[b]),
                    Screens.colourDistance(colours[a], colours[b]) > 150);
            View back = page.findViewById(R.id.action_back);
            assertTrue(back.getHeight() + " px", back.getHeight() >= Screens.finger(back.getResources())); // as high as a bar's back
            back.performClick();
        }
        View provider = row(page), change = provider.findViewById(R.id.change_stb_button);
        assertTrue(change.getHeight() + " px", change.getHeight() >= Screens.finger(change.getResources())); // as high as the wizard's Back
        change.performClick();
        assertTrue(dialogTexts(activity).toString(), await(() -> laidOut(activity).contains("Sky") && laidOut(activity).contains("Metro")));
        clickRow(find(activity, "Sky"));
        assertTrue(await(() -> RemoteManager.getTvProvider() != null && "Sky Digital".equals(((TextView) row(page).findViewById(R.id.selected_stb)).getText().toString())));
        assertTrue(server.requests.contains("GET /api/v1/epg/provider_brands"));
    }

    /** The wizard's current step: the first row of its list, laid out. */
    static View row(View page) {
        shadowOf(Looper.getMainLooper()).idle();
        View list = ((ViewGroup) page.findViewById(R.id.list_container)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((ViewGroup) list).getChildAt(0);
    }

    /** S11: personalising starts with languages (a tapped language is kept for the user), then lists the facets v1/epg/facets served; a starred channel facet becomes the user's favourite channel on the server; the search completes a facet's name (v1/epg/facet?prefix=) and asks for facets around the picked one. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi") // a phone: three languages a row
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the texts' real widths
    public void s11PersonaliseLanguagesAndFacets() throws Exception {
        signIn();
        FragmentActivity activity = startGuide();
        co.ralderia.sensy.view.UserProfileFragment profile = co.ralderia.sensy.view.UserProfileFragment.newInstance(null, "S11", null);
        profile.show(activity.getSupportFragmentManager(), "UserProfileFragment");
        assertTrue(await(() -> profile.getView() != null && Screens.findText(profile.getView(), "Tamil") != null));
        assertTrue(texts(profile.getView()).toString(), texts(profile.getView()).contains("Which languages do you watch?")); // its title in words
        List<View> names = new ArrayList<>();
        for (String language : FacetUtils.language_names) findAll(profile.getView(), language, names);
        for (View name : names) if (name.getId() == R.id.language_name) assertEquals(((TextView) name).getText().toString(), 1, ((TextView) name).getLineCount()); // each name whole on its line
        int page = ((android.graphics.drawable.ColorDrawable) profile.getView().getBackground()).getColor();
        for (View name : names) if (name.getId() == R.id.language_name) assertTrue(((TextView) name).getText() + " on " + Integer.toHexString(page), // readable on the page
                Math.abs(Screens.lightness(page) - Screens.lightness(((TextView) name).getCurrentTextColor())) >= 125);
        for (View name : names) assertTrue(((TextView) name).getText().toString(), android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) name).getCurrentTextColor(), page) >= 4.5); // at 4.5 or more
        for (View name : names) if (name.getId() == R.id.facet_name) { // a language's picture, apart from the page's colour, lies over the facet's name: the name reads once, under it
            View symbol = ((View) name.getParent()).findViewById(R.id.language_symbol);
            int colour = ((android.graphics.drawable.BitmapDrawable) symbol.getBackground()).getBitmap().getPixel(8, 8);
            assertTrue(((TextView) name).getText() + " " + Integer.toHexString(colour), Screens.colourDistance(colour, page) > 100);
            int[] at = new int[2], over = new int[2];
            name.getLocationInWindow(at);
            symbol.getLocationInWindow(over);
            assertTrue(((TextView) name).getText().toString(), over[0] <= at[0] && over[1] <= at[1] && over[0] + symbol.getWidth() >= at[0] + name.getWidth() && over[1] + symbol.getHeight() >= at[1] + name.getHeight());
        }
        clickRow(Screens.findText(profile.getView(), "Tamil"));
        assertTrue(Account.get().isFavoriteLanguage("Tamil"));
        assertTrue(await(() -> server.requests.contains("POST /api/v2/user/languages")));

        profile.getView().findViewById(R.id.splash_next).performClick();
        assertTrue(await(() -> Screens.findText(profile.getView(), "Cinema One HD") != null));
        assertTrue(texts(profile.getView()).contains("Cricket"));
        View facet = Screens.findText(profile.getView(), "Cinema One HD");
        while (!facet.hasOnClickListeners()) facet = (View) facet.getParent();
        assertTrue(facet.getHeight() + " high", facet.getHeight() >= Screens.finger(facet.getResources())); // a facet's row a finger high, with or without its picture
        clickRow(Screens.findText(profile.getView(), "Cinema One HD"));
        assertTrue(await(() -> server.requests.contains("POST /api/v1/user/facets") && server.requests.contains("POST /api/v2/user/channels")));
        Backend.favoritesManager.updateFavorites();
        assertTrue(await(() -> Backend.favoritesManager.isFavoriteChannel(102) && Backend.favoritesManager.isFavoriteFacet(102)));

        android.widget.AutoCompleteTextView search = profile.getView().findViewById(R.id.search);
        assertTrue(search.isShown() && !profile.getView().findViewById(R.id.searchbox_clear_btn).isShown()); // the empty box has no clear
        assertTrue(search.getHeight() + " high", search.getHeight() >= Screens.finger(search.getResources())); // a finger high
        search.setText("xyz");
        shadowOf(Looper.getMainLooper()).idle();
        View clear = profile.getView().findViewById(R.id.searchbox_clear_btn), back = profile.getView().findViewById(R.id.search_back);
        float finger = Screens.finger(clear.getResources());
        assertTrue(clear.getWidth() + " " + back.getWidth() + "x" + back.getHeight(), clear.isShown() && clear.getWidth() >= finger && back.getWidth() >= finger && back.getHeight() >= finger); // as large as a bar's back
        clear.performClick();
        assertEquals("", search.getText().toString());
        search.setText("cric");
        assertTrue(await(() -> search.getAdapter().getCount() == 1));
        View completion = search.getAdapter().getView(0, null, (ViewGroup) search.getParent());
        assertEquals("Cricket", ((TextView) completion.findViewById(R.id.entity_title)).getText().toString());
        search.getOnItemClickListener().onItemClick(null, completion, 0, 0);
        assertTrue(await(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v1/epg/facets") && r.contains("last_selected=404"))));
        assertTrue(await(() -> profile.getView().findViewById(R.id.loader).getVisibility() == View.GONE)); // its answer is shown while the screen is open
    }

    /**
     * The stand-in TV box (it announces a box's platform), connected from the Wi-Fi remote as a user does, is listed in
     * the guide's box panel and picked there; its guide service is not running, so the guide offers "Try Again",
     * which asks the box to start it (START_SERVICES); the guide then reaches it. Returns the guide.
     */
    FragmentActivity pickWifiBox(standin.wifi.TvBox tv) throws Exception {
        signIn();
        com.evlerio.phone.remotecontroller.TvConnection.openRemote(tv);
        FragmentActivity activity = startGuide();
        com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager devices = com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.getInstance();
        assertTrue(await(() -> !devices.getOnlineMilinkDevices().isEmpty()));
        activity.findViewById(R.id.btn_stb_list).performClick();
        pickFromPanel(devices.getOnlineMilinkDevices().get(0).name);
        View root = activity.getWindow().getDecorView();
        assertTrue(await(() -> Screens.findText(root, "Try Again") != null));
        Screens.findText(root, "Try Again").performClick();
        assertTrue(await(() -> tv.intents.contains("co.ralderia.tv.mitv.action.START_SERVICES ")));
        assertTrue(await(() -> SensySDK.getIrManager().isWifiUsable() && SensySDK.getIrManager().getWifiStatus() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the guide takes the box's provider (none) half a second after reaching it, before a user taps on
        assertEquals(co.ralderia.sensy.view.TVSetupFragment.TV_INPUT_SOURCE_HDMI, SensySDK.getIrManager().getWifiStatus().hdmiValue); // HDMI 1
        return activity;
    }

    /**
     * S14: the TV box picked in the guide runs the guide's service; a long press on a channel before any provider is
     * set does nothing; once Sky is taken in the setup wizard (the provider row's Setup), the box keeps it, and a long
     * press on a channel comes out once as IR from the box (the channel's number on Sky), none from the phone; a long
     * press on the programme on now goes to the box too, and the wizard does not open again.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the texts' real widths
    public void s14TvBoxAsWifiRemote() throws Exception {
        standin.wifi.TvBox tv = new standin.wifi.TvBox().start();
        com.evlerio.phone.remotecontroller.TvConnection connection = new com.evlerio.phone.remotecontroller.TvConnection(tv);
        try {
            FragmentActivity activity = pickWifiBox(tv);
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
            View page = page(activity, EPGChannelsFragment.class);
            assertTrue(await(() -> Screens.findText(page, "The Long Voyage") != null)); // Cinema One HD's row by its programme (no number yet, its logo stands for its name)
            channelRow(page, "The Long Voyage").performLongClick();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0, false);
            View root = activity.getWindow().getDecorView();
            assertTrue(await(() -> Screens.findText(root, "Setup") != null));
            Screens.findText(root, "Setup").performClick();
            pickProviderInWizard(activity, "HDMI 1", false);
            assertTrue(await(() -> "sky-digital".equals(tv.guideProvider) && SensySDK.getIrManager().getWifiStatus().isReady())); // the phone has the box's new status, its answer quicker than a user's taps
            assertTrue(tv.irSent.isEmpty());
            View wizard = activity.getSupportFragmentManager().findFragmentByTag("TVSetupFragment").getView();
            wizard.findViewById(R.id.next).performClick(); // the summary, then its Done closes the wizard
            wizard.findViewById(R.id.next).performClick();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
            int phone = ShadowIrEmitter.patterns.size();
            assertTrue(await(() -> Screens.findText(page(activity, EPGChannelsFragment.class), "412") != null
                    && channelRow(page(activity, EPGChannelsFragment.class), "412").isLongClickable()));
            channelRow(page(activity, EPGChannelsFragment.class), "412").performLongClick();
            assertTrue(await(() -> !tv.irSent.isEmpty()));
            settle();
            assertEquals("[412]", tv.irSent.toString());
            assertEquals(phone, ShadowIrEmitter.patterns.size());
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0, false);
            assertTrue(await(() -> Screens.findText(page(activity, co.ralderia.sensy.view.EPGShowsFragment.class), "The Long Voyage") != null));
            View show = Screens.findText(page(activity, co.ralderia.sensy.view.EPGShowsFragment.class), "The Long Voyage");
            while (!show.isLongClickable()) show = (View) show.getParent();
            TextView channel = show.findViewById(R.id.episode_channel_name);
            assertTrue(channel.getText() + " on " + channel.getLineCount() + " lines", channel.getText().toString().endsWith("412") && channel.getLineCount() <= channel.getMaxLines()); // the channel's number on the box not cut
            show.performLongClick();
            settle();
            assertEquals("[412, 412]", tv.irSent.toString());
            assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("TVSetupFragment")); // the wizard stays closed
        } finally {
            SensySDK.getIrManager().disconnectWifiRemote();
            tv.stop();
            connection.end();
        }
    }

    /** The row of the channels page that a long press switches, by a text it shows (its number, or its programme). */
    static View channelRow(View page, String channel) {
        View row = Screens.findText(page, channel);
        while (row.getId() != R.id.channel_tap) row = (View) row.getParent();
        return (View) row.getParent();
    }

    /** S8: the episode page's "Watch on" link of an app on the phone that opens no screen for the link's own address opens the link's web page. */
    @Test
    @Config(qualifiers = "+h1600dp") // the links' row below the next showing
    public void s8WatchOnLinkFallsBackToTheWebPage() throws Exception {
        signIn();
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo(); // the watching app is installed, but none of its screens takes hotstar:// links
        app.packageName = "in.startv.hotstar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        android.net.Uri web = android.net.Uri.parse("https://www.hotstar.example/shows/veettu-kathai");
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo(); // and a browser takes web pages
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a phone: a link no screen takes is not opened
        Intent show = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("android-app://co.ralderia.appsense/sensy/show/203")).setClass(RuntimeEnvironment.getApplication(), EpisodeDetailsActivity.class);
        EpisodeDetailsActivity activity = Robolectric.buildActivity(EpisodeDetailsActivity.class, show).setup().get();
        View page = activity.getWindow().getDecorView();
        assertTrue(texts(page).toString(), await(() -> texts(page).contains("Hotstar")));
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(Screens.findText(page, "Hotstar"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(web, opened.getData());
    }

    /** S8: a view-episode intent that reaches the open episode page (single top) opens the episode once, and is not sent back to that page again. */
    @Test
    public void s8ViewEpisodeOnTheOpenPageOpensItOnce() throws Exception {
        Intent view = new Intent(EpisodeDetailsActivity.VIEW_EPISODE).setClass(RuntimeEnvironment.getApplication(), EpisodeDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityController<EpisodeDetailsActivity> open = Robolectric.buildActivity(EpisodeDetailsActivity.class).setup();
        open.newIntent(view);
        Intent again = shadowOf(open.get()).getNextStartedActivity();
        assertEquals(0, again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP); // single top, it would reach this page's onNewIntent once more, and so on
        open.pause().stop().destroy();
    }

    /** S2: the on-air ad events, parcelled and read back, keep current and past apart. */
    @Test
    public void s2AdEventsKeepTheirListsThroughAParcel() {
        co.ralderia.sensy.data.Events events = new co.ralderia.sensy.data.Events();
        events.ad_events = new ArrayList<>(List.of(new co.ralderia.sensy.data.AdEvent()));
        events.ad_events.get(0).show = "now";
        events.past_ad_events = new ArrayList<>();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        events.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        co.ralderia.sensy.data.Events back = co.ralderia.sensy.data.Events.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1, back.ad_events.size());
        assertEquals("now", back.ad_events.get(0).show);
        assertEquals(0, back.past_ad_events.size());
    }
}
