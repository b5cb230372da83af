package com.xiaomi.mitv.phone.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.TvConnection;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.activity.AppCategoryActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppRankActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCommentListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoNewActivity;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.ScreenshotHomeView;
import com.xiaomi.mitv.phone.assistant.ui.VideoChinaHomeView;
import com.xiaomi.mitv.phone.assistant.ui.dialog.CommentEditLayout;
import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;
import com.xiaomi.mitv.phone.assistant.ui.widget.ScreenView;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.ui.model.ItemInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.AssistantLauncher;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.assistant.AssistantServer;
import standin.wifi.TvBox;

/**
 * Jobs T1-T12 of the TV assistant, screen by screen as a user goes, against the stand-in servers
 * (standin.assistant.AssistantServer), and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AssistantJobsTest {
    private static final String STARTUP = "com.xiaomi.mitv.phone.assistant.action.STARTUP";
    private static final String STARTUP_VIDEO = STARTUP + "_VIDEO";
    private AssistantServer server;
    private Context context;
    private TvBox tv;
    private TvConnection connection;

    @Before
    public void setUp() throws Exception {
        server = new AssistantServer();
        server.start();
        ServerConfig.setServer(server.base());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (tv != null) {
            tv.stop();
            connection.end();
            ReflectionHelpers.setStaticField(AssistantConfig.class, "instance", null);
            AssistantConfig.configLoading = false; // with its instance: the TV's loss, which clears it, may come too late
        }
        AccountHelper.logout();
        ReflectionHelpers.setStaticField(VideoUtil.class, "instance", null);
        ServerConfig.setServer(null);
        server.stop();
    }

    /**
     * T1, T2: the home has a tab a page, saying what it holds, side by side on a 360 dp phone's screen, and a tap on each
     * opens its page; its tabs' words read on their bar, its shortcuts on the pages' colour; its video page shows the server's channels and its banners' posters, the shown one's dot apart, its pick card readable; the third-party row's
     * words read in its neighbours' language, its rows' More on its button; a video opens its detail.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the labels measured with their font
    public void t1HomeOpensAVideosDetail() throws Exception {
        Activity home = openHome();
        View window = home.getWindow().getDecorView();
        PagerView tabs = Screens.first(window, PagerView.class, view -> true);
        assertEquals(3, tabs.getPageCount());
        for (int i : new int[]{1, 2, 0}) { // from the video page
            TextView label = (TextView) tabs.getTabView(i);
            assertEquals(new String[]{"视频", "截屏秀", "应用"}[i], label.getText().toString());
            int[] at = new int[2];
            label.getLocationInWindow(at);
            assertTrue(label.getText() + " at " + at[0] + ".." + (at[0] + label.getWidth()) + " of " + window.getWidth(),
                    label.isShown() && label.getWidth() > 0 && at[0] >= 0 && at[0] + label.getWidth() <= window.getWidth());
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // a tap on the label
                window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f, 0));
            }
            ShadowLooper.idleMainLooper();
            assertEquals(i, tabs.getCurPage());
        }
        for (int i = 0; i < 3; i++) { // the chosen tab's word and the others' read on the tabs' bar
            TextView label = (TextView) tabs.getTabView(i);
            assertTrue(label.getText() + " on its bar", Screens.reads(label) >= 4.5);
        }
        TextView history = home.findViewById(R.id.video_short_cut_history); // the shortcuts lie on the pages' colour
        int page = ((android.graphics.drawable.ColorDrawable) tabs.getPager().getBackground()).getColor();
        assertTrue("History on its page", android.support.v4.graphics.ColorUtils.calculateContrast(history.getCurrentTextColor(), page) >= 4.5);
        channels(home).scrollListBy(-2000); // back to its header
        View videos = Screens.first(window, VideoChinaHomeView.class, view -> true);
        Supplier<ImageView> poster = () -> Screens.first(videos, ImageView.class, banner -> banner.getId() == R.id.adv_image && banner.getDrawable() != null);
        TvConnection.waitFor(() -> poster.get() != null);
        assertNotNull("the video tab's banners show no poster", poster.get());
        List<View> dots = ReflectionHelpers.getField(Screens.first(videos, com.xiaomi.mitv.phone.assistant.ui.widget.ViewPagerEx.class, view -> true), "indicators");
        int[] dot = new int[2]; // the shown banner's dot, then the next one's
        for (int i = 0; i < 2; i++) {
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(dots.get(i).getWidth(), dots.get(i).getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            dots.get(i).draw(new android.graphics.Canvas(drawn));
            dot[i] = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        }
        assertTrue("the shown banner's dot like the others", Screens.colourDistance(dot[0], dot[1]) > 100);
        for (String word : new String[]{"Picked for today", "Videos: 3", "Today"}) { // the pick card's words read on its ground
            TextView shown = Screens.findText(window, word);
            assertTrue(word + " on its card", Screens.reads(shown) >= 4.5);
        }
        ListView list = channels(home);
        TvConnection.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 5);
        list.setSelection(list.getHeaderViewsCount() + 1); // the third-party row (config.json's third) and its neighbours
        ShadowLooper.idleMainLooper();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer) {
                com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer row = (com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer) list.getChildAt(i);
                words.append(row.titleView.getText()).append(" / ").append(row.moreButton.getText()).append("; ");
                assertTrue(row.moreButton.getText() + " on its button", android.support.v4.graphics.ColorUtils.calculateContrast(row.moreButton.getCurrentTextColor(),
                        Screens.drawnColour(row.moreButton.getBackground())) >= 4.5);
            }
        }
        java.util.Set<Character.UnicodeScript> scripts = new java.util.HashSet<>();
        words.codePoints().filter(Character::isLetter).forEach(letter -> scripts.add(Character.UnicodeScript.of(letter)));
        assertTrue("the rows read in one language: " + words, words.indexOf(home.getString(R.string.third_party_video)) > 0 && scripts.size() == 1);
        list.setSelection(list.getHeaderViewsCount());
        click(shows(home, "Mountain River"));
        shows(next(home), "A film about a river");
    }

    /** T1 (IN): the India home, which has no tabs, shows the channels' videos and, on a 360 dp phone, its banner's poster; its Local APKs opens the phone's APK files. */
    @Test
    @Config(qualifiers = "en-rIN-w360dp-h640dp-xxhdpi")
    public void t1IndiaHome() throws Exception {
        Activity home = open(new Intent(STARTUP));
        shows(home, "Ocean Blue");
        Supplier<ImageView> poster = () -> Screens.first(home.getWindow().getDecorView(), ImageView.class,
                banner -> banner.getId() == R.id.adv_image && banner.isShown() && banner.getDrawable() != null);
        TvConnection.waitFor(() -> poster.get() != null);
        assertTrue("the banner is a strip of " + poster.get().getWidth() + " x " + poster.get().getHeight() + " px",
                poster.get().getHeight() * 4 >= poster.get().getWidth()); // its poster is 2:1
        TextView apks = home.findViewById(R.id.video_short_cut_local_app); // the phone's APK files, as its word says
        assertTrue(apks.getText().toString(), apks.getText().toString().contains("APK"));
        tap(apks);
        assertTrue(next(home) instanceof com.xiaomi.mitv.phone.assistant.activity.AppLocalActivity);
    }

    /** T1: the home's video pick shows its Play, which plays the video on the TV. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t1PickPlaysOnTheTv() throws Exception {
        connectTv();
        Activity home = openHome();
        channels(home).scrollListBy(-2000); // back to the header, with the picks
        shows(home, "Song of the day");
        ImageView play = Screens.first(home.getWindow().getDecorView(), ImageView.class, button -> button.getId() == R.id.video_home_today_play_btn && button.isShown());
        assertTrue("Play " + play.getHeight() + " px high", play.getDrawable() != null && play.getHeight() >= Screens.finger(home.getResources()));
        click(play); // the list, laid out again, would take its first selection back under a tap
        TvConnection.waitFor(() -> tv.intents.size() == 1);
        assertEquals("com.xiaomi.mitv.phone.assistant.PLAY mitv://video/play?mediaid=105&ci=1&source=1&cp=cp105a&category=音乐", tv.intents.get(0));
    }

    /**
     * T2: a series' detail, with its director, whose tap opens his videos, opens its episodes, two of which play on the TV from their source, as a film does from the home's Play on TV; a missing
     * video offers a retry, which no button lies under.
     */
    @Test
    public void t2EpisodesAndRetry() throws Exception {
        connectTv();
        Activity detail = open(new Intent(STARTUP_VIDEO).putExtra("mediaID", "102"));
        shows(detail, "Four friends");
        tap(shows(detail, "Wang Tao")); // the director's page lists his videos
        shows(next(detail), "City Lights");
        assertTrue(detail.findViewById(R.id.video_detail_comment_write).isShown());
        click(detail.findViewById(R.id.video_detail_episodes));
        Activity episodes = next(detail);
        for (String ci : new String[]{"1", "2"}) {
            Supplier<Button> episode = () -> {
                Screens.layOut(episodes.findViewById(R.id.episodes_list));
                return Screens.first(episodes.getWindow().getDecorView(), Button.class, button -> ci.equals(button.getText().toString()));
            };
            TvConnection.waitFor(() -> episode.get() != null); // the episodes show once the detail's answer is laid out
            click(episode.get());
        }
        TvConnection.waitFor(() -> tv.intents.size() == 2);
        String play = "com.xiaomi.mitv.phone.assistant.PLAY mitv://video/play?mediaid=102&ci=%s&source=1&cp=cp102a&category=电视剧";
        assertEquals(List.of(String.format(play, 1), String.format(play, 2)), tv.intents);
        Activity home = openHome(); // the home's Play on TV sends the video from its source, as its detail's does
        Predicate<Button> shown = button -> { // the first channel's first Play on TV, whole in the window
            int[] at = new int[2];
            button.getLocationInWindow(at);
            return button.isShown() && button.getId() == R.id.video_item_playbutton && at[1] + button.getHeight() <= button.getRootView().getHeight();
        };
        for (int i = 0; i < 20 && Screens.first(home.getWindow().getDecorView(), Button.class, shown) == null; i++) {
            channels(home).scrollListBy(100); // scrolled down to it
            ShadowLooper.idleMainLooper();
        }
        tap(Screens.first(home.getWindow().getDecorView(), Button.class, shown));
        TvConnection.waitFor(() -> tv.intents.size() == 3);
        assertEquals("com.xiaomi.mitv.phone.assistant.PLAY mitv://video/play?mediaid=101&ci=1&source=1&cp=cp101a&category=电影", tv.intents.get(2));
        VideoDetailActivity missing = (VideoDetailActivity) open(new Intent(STARTUP_VIDEO).putExtra("mediaID", "999"));
        TextView retry = shows(missing, missing.getString(R.string.click_to_retry));
        for (int id : new int[]{R.id.video_detail_play, R.id.video_detail_comment_write, R.id.video_detail_comment_more}) {
            assertFalse(missing.getResources().getResourceEntryName(id), missing.findViewById(id).isShown());
        }
        long once = server.requests.stream().filter(r -> r.startsWith("GET /media/detail/999")).count(); // with the client's retries
        retry.performClick(); // loads again, the spinner shows
        Screens.first(missing.mLoadingView, ImageView.class, view -> true).performClick(); // the spinner reloads too
        BooleanSupplier three = () -> server.requests.stream().filter(r -> r.startsWith("GET /media/detail/999")).count() == 3 * once;
        for (int i = 0; i < 400 && !three.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.requests.toString(), three.getAsBoolean());
    }

    /**
     * T3: the home's category shortcut lists the channels; a channel lists its videos, its filter the matching ones. On a
     * 360 dp phone the filter, without its own tab, shows as a button, a finger high, above them; tapped, it takes the
     * filter off and all the channel's videos list again.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t3CategoryListsItsVideos() throws Exception {
        Activity home = openHome();
        shows(home, "Mountain River");
        click(home.findViewById(R.id.video_short_cut_sort));
        Activity categories = next(home);
        click(shows(categories, "Movies"));
        Activity list = next(categories);
        shows(list, "Mountain River");
        ImageView filterIcon = list.findViewById(R.id.filter_icon); // its word read on its picture, and spoken
        assertTrue(Screens.readsOnItsPicture(filterIcon) >= 4.5 && "Filter".contentEquals(filterIcon.getContentDescription()));
        click(filterIcon);
        Intent filterIntent = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        Activity filter = open(filterIntent);
        click(shows(filter, "India"));
        click(filter.findViewById(R.id.confirm_btn));
        filter.finish(); // Robolectric's back press (the confirm button) skips the screen's own finish, which hands the tags back
        Shadows.shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        for (int i = 0; i < 400 && find(list.getWindow().getDecorView(), "Mountain River") != null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNull(server.requests.toString(), find(list.getWindow().getDecorView(), "Mountain River"));
        shows(list, "Ocean Blue");
        Screens.layOut(list.getWindow().getDecorView());
        View india = ((android.view.ViewGroup) list.findViewById(R.id.video_category_select_filter_btn_group)).getChildAt(0);
        assertTrue("India " + india.getHeight() + " px high", india.getHeight() >= Screens.finger(list.getResources()));
        tap(india);
        shows(list, "Mountain River");
    }

    /** T3: while a channel's videos are on their way, its list shows the loading sign, a finger's size, where they will be. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t3CategoryListShowsItsLoadingSign() throws Exception {
        Activity home = openHome();
        click(home.findViewById(R.id.video_short_cut_sort));
        Activity categories = next(home);
        click(shows(categories, "Movies"));
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) { // takes the list's request and never answers
            ServerConfig.setServer("http://127.0.0.1:" + silent.getLocalPort());
            VideoCategoryListActivity list = (VideoCategoryListActivity) next(categories);
            ShadowLooper.idleMainLooper();
            Screens.layOut(list.getWindow().getDecorView());
            View sign = list.mLoadingView.loadingIcon;
            assertTrue("the sign " + sign.getWidth() + " x " + sign.getHeight() + " px", sign.isShown()
                    && sign.getWidth() >= Screens.finger(list.getResources()) && sign.getHeight() >= Screens.finger(list.getResources()));
        }
    }

    /** T4: the home's pick opens its album with its videos; an actor lists his films (no blank button above them), the new arrivals the newest. */
    @Test
    public void t4AlbumAndActor() throws Exception {
        Activity home = open(new Intent(STARTUP));
        shows(home, "Mountain River");
        channels(home).scrollListBy(-2000); // back to the header, which the list left selecting its first channel (not in touch mode)
        shows(home, "Today");
        click(Screens.first(home.getWindow().getDecorView(), TextView.class, v -> v.isShown() && "Today".contentEquals(v.getText()))); // the album, not the header Today's picks
        shows(next(home), "Weekend Show");
        Activity actor = open(new Intent("com.xiaomi.mitv.phone.assistant.action.STARTUP_ACTOR")
                .putExtra("actor_id", 601).putExtra("ActorName", "Zhao Min"));
        shows(actor, "City Lights");
        assertNull("a blank button", Screens.first(actor.getWindow().getDecorView(), Button.class, button -> button.isShown() && button.length() == 0));
        shows(open(screen(VideoNewActivity.class)), "River Songs");
    }

    /** T4: the new arrivals' next page failing leaves the first page listed, with no retry over it, and a later load-more asks for it again. */
    @Test
    public void t4NewArrivalsKeepTheirPageWhenTheNextFails() throws Exception {
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<String>();
        com.sun.net.httpserver.HttpServer rank = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        rank.createContext("/rank/newarrive", exchange -> { // page 1 of 31 arrivals, then a server error
            boolean first = exchange.getRequestURI().getQuery().matches("(.*&)?page=1(&.*)?");
            byte[] page = "{\"status\":0,\"status_msg\":\"ok\",\"data\":{\"total\":31,\"media\":[{\"id\":\"101\",\"name\":\"River Songs\"}]}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(first ? 200 : 500, first ? page.length : -1);
            if (first) {
                exchange.getResponseBody().write(page);
            }
            exchange.close();
            pages.add(first ? "1" : "next");
        });
        rank.start();
        try {
            ServerConfig.setServer("http://127.0.0.1:" + rank.getAddress().getPort());
            VideoNewActivity arrivals = (VideoNewActivity) open(screen(VideoNewActivity.class));
            shows(arrivals, "River Songs");
            String retry = arrivals.getString(R.string.click_to_retry);
            ListView list = arrivals.findViewById(R.id.video_list);
            for (int i = 0; i < 400 && find(arrivals.getWindow().getDecorView(), retry) == null && java.util.Collections.frequency(pages, "next") < 8; i++) {
                list.scrollListBy(1000); // scrolled to its end, the list asks for more
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertNull("a retry over the list", find(arrivals.getWindow().getDecorView(), retry));
            shows(arrivals, "River Songs");
            assertTrue(pages.toString(), java.util.Collections.frequency(pages, "next") >= 8); // two load-mores of four tries each
        } finally {
            rank.stop(0);
        }
    }

    /** T5: the search screen opens on the hot keys, each a finger high, one of which, tapped, lists its videos; a search typed there (its box's hint says what it searches, videos first) lists the videos found. */
    @Test
    public void t5SearchFindsVideos() throws Exception {
        Activity hot = searchScreen();
        TextView ocean = shows(hot, "Ocean"); // a finger high
        assertTrue(ocean.getHeight() + " px", ocean.getHeight() >= Screens.finger(hot.getResources()));
        tap(ocean);
        shows(hot, "Ocean Blue");
        Activity search = search("river");
        assertEquals(search.getString(R.string.video_search_hint), String.valueOf(((EditText) search.findViewById(R.id.search_edittext)).getHint()));
        shows(search, "Mountain River");
        Activity all = search("harbour"); // search-all (the config's search_allsrc): the third-party catalogue's title too, which, its app not on the TV, offers to install it
        tap(shows(all, "Harbour Story"));
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()), org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.xiaomi.mitv.phone.assistant.ui.appinstall.InstallTipDialog);
    }

    /** T5: a search asks for paid and free videos alike (charge 0, as the channel lists do), whatever its page size. */
    @Test
    public void t5SearchAsksForEveryCharge() throws Exception {
        shows(search("river"), "Mountain River");
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(asked -> asked.matches("GET /search\\?(.*&)?charge=0(&.*)?")));
    }

    /** The search screen the home's search icon opens. */
    private Activity searchScreen() throws Exception {
        Activity home = openHome();
        tap(Screens.first(home.getWindow().getDecorView(), com.xiaomi.mitv.phone.assistant.ui.AssistantHomeView.class, view -> true).getRightView());
        return next(home);
    }

    /** Opens the search screen and searches the keyword as the keyboard's search key does. */
    private Activity search(String keyword) throws Exception {
        Activity search = searchScreen();
        EditText edit = search.findViewById(R.id.search_edittext);
        edit.setText(keyword);
        // the suggestions asked for as the keyword is typed come before the search key, as a user sees them (their list, shown later, hides the results)
        java.util.concurrent.ThreadPoolExecutor tasks = ReflectionHelpers.getField(search, "executor");
        for (int i = 0; i < 400 && tasks.getCompletedTaskCount() < tasks.getTaskCount(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** T5: a keyword searched before is listed in the history, a row a finger high, and searches again when tapped. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t5SearchHistory() throws Exception {
        Activity search = search("river");
        shows(search, "Mountain River");
        search.onBackPressed();
        ShadowLooper.idleMainLooper();
        TextView key = Screens.first(search.getWindow().getDecorView(), TextView.class,
                view -> view.getId() == R.id.history_key_item_textview && view.isShown());
        assertEquals("river", key.getText().toString());
        assertTrue(key.getHeight() + " px", ((View) key.getParent()).getHeight() >= Screens.finger(search.getResources())); // its row a finger high
        long before = server.requests.stream().filter(asked -> !asked.endsWith(".png")).count(); // pictures aside
        click(key);
        shows(search, "Mountain River");
        assertTrue(server.requests.stream().filter(asked -> !asked.endsWith(".png")).count() > before);
    }

    /**
     * T5: on a 360 dp phone the search screen has its back, box and search at its top, its tabs below them; a tap on the
     * apps tab turns to the store's apps that match the keyword (the tab marked as the shown one), under their group's title, readable on its card,
     * each row's version and Install readable.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs measured with their font
    public void t5SearchFindsApps() throws Exception {
        showsItsWord(Screens.first(openHome().getWindow().getDecorView(), com.xiaomi.mitv.phone.assistant.ui.AssistantHomeView.class, view -> true).getRightView()); // the home's search
        Activity search = search("chess");
        showsItsWord(search.findViewById(R.id.search_btn_search));
        assertEquals(search.getString(R.string.back), search.findViewById(R.id.search_btn_back).getContentDescription()); // its back spoken, as every back
        TextView apps = shows(search, "应用");
        int[] tab = new int[2];
        apps.getLocationInWindow(tab);
        for (int id : new int[]{R.id.search_btn_back, R.id.search_edittext, R.id.search_btn_search}) {
            View control = search.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue(control + " at " + at[1] + ", the tab at " + tab[1], control.getWidth() > 0 && control.getHeight() > 0 && at[1] + control.getHeight() <= tab[1]);
        }
        tap(apps);
        assertEquals("the page the tap turned to", 1, ((android.support.v4.view.ViewPager) search.findViewById(R.id.search_viewpager)).getCurrentItem());
        assertTrue("the apps tab like the videos tab", apps.getCurrentTextColor() != shows(search, "影视").getCurrentTextColor()); // the shown page's tab marked
        View row = shows(search, "Chess Room"); // its row's version reads on the page, its Install on its button
        while (row.findViewById(R.id.app_status_text) == null) {
            row = (View) row.getParent();
        }
        TextView version = row.findViewById(R.id.app_version_text), status = row.findViewById(R.id.app_status_text);
        assertTrue(version.getText() + " on its row", android.support.v4.graphics.ColorUtils.calculateContrast(version.getCurrentTextColor(), Screens.behind(row)) >= 4.5);
        assertTrue(status.getText() + " on its button", android.support.v4.graphics.ColorUtils.calculateContrast(status.getCurrentTextColor(), Screens.drawnColour(status.getBackground())) >= 4.5);
        TextView title = shows(search, "TV store"); // the store's group title reads on its card
        int card = Screens.drawnColour(((View) title.getParent()).getBackground());
        assertTrue("the title on its card", android.support.v4.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), card) >= 4.5);
        long before = server.requests.size();
        tap(search.findViewById(R.id.search_btn_search)); // its search, tapped, searches the box's words again
        BooleanSupplier again = () -> server.requests.stream().skip(before).anyMatch(asked -> asked.contains("chess"));
        for (int i = 0; i < 400 && !again.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.requests.toString(), again.getAsBoolean());
    }

    /** A search control whose picture shows its word: a finger's size each way, the word (the picture's lightest colour) reading on its ground, and it says it for a spoken name. */
    public static void showsItsWord(View control) {
        assertTrue(control.getWidth() + "x" + control.getHeight(), Math.min(control.getWidth(), control.getHeight()) >= Screens.finger(control.getResources()));
        assertTrue("its word on its picture", Screens.readsOnItsPicture((ImageView) control) >= 4.5);
        assertEquals(control.getContext().getString(R.string.search), control.getContentDescription());
    }

    /**
     * T6: a new user's History and Favourites (and Local videos, on a phone with none) say in a word that they are empty, with no blank button; a video made a
     * favourite from its detail, its button then offering to remove it; the home's shortcuts show the play history and favourites by name, a favourite opens its detail, where it is removed, and opened again from the list it is no favourite; the history's bar
     * spans the window, and its Edit shows Cancel and Delete, which deletes a selected video.
     */
    @Test
    public void t6HistoryAndFavourites() throws Exception {
        Activity home = openHome();
        for (int shortcut : new int[]{R.id.video_short_cut_history, R.id.video_short_cut_collect, R.id.video_short_cut_local}) {
            click(home.findViewById(shortcut));
            Activity empty = next(home);
            Screens.layOut(empty.getWindow().getDecorView());
            assertNull(Screens.first(empty.getWindow().getDecorView(), Button.class, button -> button.isShown() && button.getText().length() == 0));
            TextView word = shows(empty, empty.getString(R.string.no_content_hint));
            assertTrue("the word is of size", word.getWidth() > 0 && word.getHeight() > 0);
            assertTrue("the word reads on its page", android.support.v4.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) word.getRootView().getBackground()).getColor()) >= 4.5);
        }
        signIn();
        server.history.put("102", trace("102", "City Lights", "2020-01-02 10:00:00"));
        Activity detail = open(new Intent(STARTUP_VIDEO).putExtra("mediaID", "104"));
        shows(detail, "A sailor returns");
        click(detail.findViewById(R.id.video_detail_fav));
        shows(detail, detail.getString(R.string.fav_cancel)); // the button says it is a favourite now
        home = openHome();
        for (int i = 0; i < 400 && !VideoUtil.getInstance().historyLoaded; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        click(home.findViewById(R.id.video_short_cut_history));
        Activity history = next(home);
        shows(history, "City Lights");
        Screens.layOut(history.getWindow().getDecorView());
        assertEquals("the common bar, edge to edge", history.getWindow().getDecorView().getWidth(), history.findViewById(R.id.actionbar).getWidth());
        click(history.findViewById(R.id.btn_action)); // Edit: Cancel and Delete show
        shows(history, history.getString(R.string.cancel));
        click(shows(history, "City Lights")); // selected, then deleted
        click(shows(history, history.getString(R.string.delete)));
        Screens.layOut(history.getWindow().getDecorView());
        assertNull(find(history.getWindow().getDecorView(), "City Lights"));
        click(home.findViewById(R.id.video_short_cut_collect));
        Activity favourites = next(home);
        click(shows(favourites, "Ocean Blue")); // a favourite opens its detail, whose button removes it
        Activity favourite = next(favourites);
        click(shows(favourite, favourite.getString(R.string.fav_cancel)));
        shows(favourite, favourite.getString(R.string.video_detail_fav));
        assertFalse(server.bookmarks.toString(), server.bookmarks.has("104"));
        favourite.onBackPressed(); // back to the list, the app still open: opened again, it is no favourite
        click(shows(favourites, "Ocean Blue"));
        Activity again = next(favourites);
        shows(again, "A sailor returns");
        assertEquals(again.getString(R.string.video_detail_fav), ((TextView) again.findViewById(R.id.video_detail_fav)).getText().toString());
    }

    /** T7: a video's comment bar, from its detail's Write a comment, hides the page under it; its comments with their dates (January 2020), as its detail opens them; a signed-in user posts two, then votes for one; at the list's end, its rows stop above the comment bar and the last comment's vote takes a tap. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t7VideoComments() throws Exception {
        signIn();
        Activity home = openHome();
        click(shows(home, "Mountain River"));
        Activity detail = next(home);
        shows(detail, "A film about a river");
        click(detail.findViewById(R.id.video_detail_comment_write)); // its comment bar, over the page's foot, hides what lies under it
        View writing = Screens.first(detail.getWindow().getDecorView(), CommentEditLayout.class, bar -> true).getChildAt(0);
        assertTrue("the page shows through the comment bar", writing.isShown() && writing.getBackground() != null
                && android.graphics.Color.alpha(Screens.drawnColour(writing.getBackground())) == 255);
        click(detail.findViewById(R.id.video_detail_comment_more));
        Activity comments = next(detail);
        shows(comments, "quiet, beautiful");
        shows(comments, "01月0");
        EditText edit = comments.findViewById(R.id.edit);
        EPGProgramCommentItem item = null;
        for (String text : new String[] {"Seen it twice", "Best river film"}) { // two posts: the comments run past the screen
            edit.setText(text);
            TextView send = shows(comments, comments.getString(R.string.screen_shot_show_publish)); // the comment bar's send, a finger high
            assertTrue("Publish " + send.getHeight() + " px high", send.getHeight() >= Screens.finger(comments.getResources()));
            tap(send);
            item = null;
            for (int i = 0; i < 400 && item == null; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                item = Screens.first(comments.getWindow().getDecorView(), EPGProgramCommentItem.class,
                        row -> row.isShown() && text.equals(row.getComment().text_content));
            }
            assertNotNull(server.requests.toString(), item);
        }
        android.widget.ImageView vote = item.findViewById(R.id.agree_icon); // the vote says Like, readable, and is named so
        assertTrue("Like reads " + Screens.readsOnItsPicture(vote), Screens.readsOnItsPicture(vote) >= 4.5);
        assertEquals("Like", vote.getContentDescription());
        click(item.findViewById(R.id.agree_group));
        for (int i = 0; i < 400 && item.getComment().agree_count == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, item.getComment().agree_count);
        assertEquals("Liked", vote.getContentDescription());
        assertTrue("Liked reads " + Screens.readsOnItsPicture(vote), Screens.readsOnItsPicture(vote) >= 4.5);
        ListView list = comments.findViewById(R.id.video_comment_list); // scrolled to its end: its last rows show above the comment bar
        int lastPosition = list.getCount() - list.getFooterViewsCount() - 1;
        EPGProgramCommentItem last = null;
        for (int i = 0; i < 400 && (last == null || last.getBottom() > list.getHeight() || list.getLastVisiblePosition() < list.getCount() - 1); i++) { // again while the stand-in's answers come in
            list.setSelection(lastPosition);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            last = (EPGProgramCommentItem) list.getChildAt(lastPosition - list.getFirstVisiblePosition());
        }
        View end = list.getChildAt(list.getChildCount() - 1);
        int[] endAt = new int[2], barAt = new int[2];
        end.getLocationInWindow(endAt);
        Screens.first(comments.getWindow().getDecorView(), CommentEditLayout.class, bar -> true).getLocationInWindow(barAt);
        assertTrue("the list ends at " + (endAt[1] + end.getHeight()) + ", the bar starts at " + barAt[1], endAt[1] + end.getHeight() <= barAt[1]);
        int count = last.getComment().agree_count;
        tap(last.findViewById(R.id.agree_group)); // the last comment's vote, where it shows
        for (int i = 0; i < 400 && last.getComment().agree_count == count; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(count + 1, last.getComment().agree_count);
        android.widget.ImageView more = comments.findViewById(R.id.show_more_hot_comment); // the hot list's More (four comments now), a finger high, readable and named; tapped, Less
        for (int i = 0; i < 400 && (more.getDrawable() == null || !more.isShown()); i++) { // once more than three comments are hot, scrolled back up
            list.scrollListBy(-list.getHeight()); // up to the list's head, which no selection reaches
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("More reads " + Screens.readsOnItsPicture(more), more.isShown() && Screens.readsOnItsPicture(more) >= 4.5);
        assertEquals("More", more.getContentDescription());
        assertTrue("More " + more.getHeight() + " px high", more.getHeight() >= Screens.finger(comments.getResources()));
        tap(more);
        for (int i = 0; i < 400 && !"Less".contentEquals(more.getContentDescription()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("Less", more.getContentDescription());
        assertTrue("Less reads " + Screens.readsOnItsPicture(more), Screens.readsOnItsPicture(more) >= 4.5);
    }

    /**
     * T8: the home's third-party row opens the catalogue, which shows its hot programmes under their title, three a row,
     * side by side; its subject programme (link type 4) opens the subject, which shows its programmes; the hot films' more
     * opens their categories, whose tabs show whole on a phone, a finger high, the first one's programmes below them.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t8ThirdPartyCatalogue() throws Exception {
        Activity home = openHome();
        ListView channels = channels(home);
        TvConnection.waitFor(() -> channels.getAdapter().getCount() == channels.getHeaderViewsCount() + channels.getFooterViewsCount() + 5);
        channels.setSelection(channels.getHeaderViewsCount() + 2); // the row's configured place (config.json)
        click(shows(home, home.getString(R.string.video_channel_entry, home.getString(R.string.third_party_video))));
        Activity catalogue = next(home);
        TextView[] row = {shows(catalogue, "Harbour Story"), shows(catalogue, "Desert Road"), shows(catalogue, "Night Train")};
        int[] left = new int[2];
        int[] right = new int[2];
        shows(catalogue, "热播电影").getLocationInWindow(left);
        row[0].getLocationInWindow(right);
        assertTrue("the group's title is under its rows", left[1] < right[1]);
        for (int i = 1; i < row.length; i++) {
            row[i - 1].getLocationInWindow(left);
            row[i].getLocationInWindow(right);
            assertEquals(left[1], right[1]);
            assertTrue(row[i - 1].getText() + " overlaps " + row[i].getText(), left[0] + row[i - 1].getWidth() <= right[0]);
        }
        click(shows(catalogue, "Journeys"));
        shows(next(catalogue), "Desert Road");
        click(shows(catalogue, "更多"));
        Activity categories = next(catalogue);
        shows(categories, "Harbour Story");
        View window = categories.getWindow().getDecorView();
        Screens.layOut(window);
        android.view.ViewGroup tabs = categories.findViewById(R.id.video_categrory_list_filter_list);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).getLocationInWindow(left);
            assertTrue(((TextView) tabs.getChildAt(i)).getText() + " at " + left[0] + ", " + tabs.getChildAt(i).getHeight() + " px high", (left[0] + tabs.getChildAt(i).getWidth() <= window.getWidth() || left[0] >= window.getWidth())
                    && tabs.getChildAt(i).getHeight() >= Screens.finger(categories.getResources()));
        }
        TextView group = shows(catalogue, "热播电影"); // the group's title reads on the page
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(group.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) group.getRootView().getBackground()).getColor()) >= 4.5);
    }

    /** T9: the home's app tab shows its banners' posters, opens the phone's APKs (T10: none, in a word) and the store's rank, which lists apps, a row an app; an app opens its detail with its screenshots (pictures of a size to see); the categories show by name under their pictures, and one lists its apps. */
    @Test
    public void t9StoreRankOpensAnAppsDetail() throws Exception {
        Activity home = openHome();
        turnTo(home, 2); // 应用
        Supplier<ImageView> poster = () -> Screens.first(home.getWindow().getDecorView(), ImageView.class, banner -> banner.getId() == R.id.adv_image && banner.getDrawable() != null);
        TvConnection.waitFor(() -> poster.get() != null);
        assertNotNull("the app tab's banners show no poster", poster.get()); // its app's, once banners and categories are in
        TextView apks = home.findViewById(R.id.app_short_cut_local); // T10: the phone's APK files, as its word says; it holds none, and its list says so
        assertTrue(apks.getText().toString(), apks.getText().toString().contains("APK"));
        tap(apks);
        Activity local = next(home);
        shows(local, local.getResources().getQuantityString(R.plurals.apk_file_list_view_header, 0, 0));
        tap(shows(home, "Rank"));
        Activity rank = next(home);
        assertTrue(rank instanceof AppRankActivity);
        TextView name = shows(rank, "Kids Cartoons");
        View row = name;
        while (row.findViewById(R.id.app_icon_image) == null) {
            row = (View) row.getParent();
        }
        int[] at = new int[2], icon = new int[2], install = new int[2];
        name.getLocationInWindow(at);
        row.findViewById(R.id.app_icon_image).getLocationInWindow(icon);
        row.findViewById(R.id.app_status_text).getLocationInWindow(install);
        assertTrue("a rank row: its icon, name and install side by side", icon[0] + row.findViewById(R.id.app_icon_image).getWidth() <= at[0]
                && at[0] + name.getWidth() <= install[0]);
        click(shows(rank, "Kids Cartoons"));
        Activity detail = next(rank);
        shows(detail, "Kids Cartoons");
        assertEquals("GET /app/detail/4?", server.requests.stream().filter(asked -> !asked.endsWith(".png")).reduce((a, b) -> b).get()); // pictures aside
        assertEquals(2, ((ScreenView) detail.findViewById(R.id.app_detail_screentshot_pageview)).getScreenCount());
        Screens.layOut(detail.getWindow().getDecorView());
        View shot = ((android.view.ViewGroup) ((ScreenView) detail.findViewById(R.id.app_detail_screentshot_pageview)).getChildAt(0)).getChildAt(0);
        float dp = detail.getResources().getDisplayMetrics().density;
        assertTrue("a screenshot of " + shot.getWidth() + " x " + shot.getHeight() + " px", shot.getWidth() >= 96 * dp && shot.getHeight() >= 54 * dp);
        tap(home.findViewById(R.id.app_short_cut_sort));
        Activity categories = next(home);
        TvConnection.waitFor(() -> Screens.first(categories.findViewById(R.id.app_gridview), ImageView.class, picture -> picture.getDrawable() != null) != null);
        shows(categories, "Tools"); // the categories are in with their pictures
        click(find(categories.findViewById(android.R.id.content), "Video"));
        shows(next(categories), "TV Player");
        for (TextView title : new TextView[] {shows(categories, "Tools"), shows(local, local.getResources().getQuantityString(R.plurals.apk_file_list_view_header, 0, 0))}) { // read on their pages
            int page = ((android.graphics.drawable.ColorDrawable) title.getRootView().getBackground()).getColor();
            assertTrue(title.getText() + " on its page", android.support.v4.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), page) >= 4.5);
        }
    }

    /**
     * T11: the hot row's more, on the home's screenshot tab, opens the hot shares (its Hot tab marked), the most praised first; a signed-out
     * user's praise asks for the account, then, signed in, the user comments on it and praises it (its praise a finger high, its picture marking the user's praise), the server counts it; the tab's replies shortcut, a finger high, shows the comments on the user's shares.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t11HotScreenshotsAndPraise() throws Exception {
        Activity home = openHome();
        turnTo(home, 1); // 截屏秀
        ListView tab = (ListView) Screens.first(home.getWindow().getDecorView(), ScreenshotHomeView.class, view -> true).getChildAt(0);
        tab.setSelection(tab.getHeaderViewsCount() + 1); // scrolled down to the hot row
        View hot = (View) shows(home, "最热截屏秀").getParent().getParent();
        TvConnection.waitFor(() -> Screens.first(hot, TextView.class, cell -> cell.getText().toString().contains("final minute")) != null); // the row's shares show once the server's answer is bound
        tap(find(hot, home.getString(R.string.screen_shot_more)));
        Activity shares = next(home);
        View row = shows(shares, "final minute");
        ListView list = shares.findViewById(R.id.screenshot_list);
        assertEquals(list.getHeaderViewsCount(), list.getPositionForView(row)); // the most praised first
        TextView latest = shares.findViewById(R.id.screenshot_tab_latest); // under the Hot tab, marked as the shown one
        assertTrue("Hot like Latest", ((TextView) shares.findViewById(R.id.screenshot_tab_hot)).getCurrentTextColor() != latest.getCurrentTextColor());
        while (row.findViewById(R.id.screenshot_show_praise) == null) {
            row = (View) row.getParent();
        }
        TextView praise = row.findViewById(R.id.screenshot_show_praise);
        assertEquals("12", praise.getText().toString());
        java.util.function.ToIntFunction<TextView> mark = count -> Screens.drawnColour(count.getCompoundDrawables()[0].getCurrent()); // the praise's picture as it shows now
        assertTrue("praise " + praise.getHeight() + " px high, with a picture", praise.getHeight() >= Screens.finger(shares.getResources())
                && praise.getCompoundDrawables()[0] != null);
        int unpraised = mark.applyAsInt(praise);
        tap(praise); // signed out: the praise asks for the account
        assertEquals(shares.getString(R.string.login_mi_account), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted.isEmpty());
        signIn(); // since the page opened: a comment from its comment box, whose Publish is a finger high, is the account's
        tap(row.findViewById(R.id.screenshot_show_comment));
        View box = ((android.widget.PopupWindow) ReflectionHelpers.getField(shares, "commentPopup")).getContentView();
        View send = box.findViewById(R.id.btn_send_comment);
        assertTrue("Publish " + send.getHeight() + " px high", send.isShown() && send.getHeight() >= Screens.finger(shares.getResources()));
        tap(box.findViewById(R.id.btn_close)); // its Close closes it
        assertFalse("the comment box still open", ((android.widget.PopupWindow) ReflectionHelpers.getField(shares, "commentPopup")).isShowing());
        tap(row.findViewById(R.id.screenshot_show_comment));
        ((EditText) box.findViewById(R.id.edit)).setText("What a goal");
        click(send);
        TvConnection.waitFor(() -> !server.posted.isEmpty());
        assertEquals("/miphoto/comment 1001", server.posted.get(0).getString("path") + " " + server.posted.get(0).getString("comment_user_id"));
        tap(praise);
        assertTrue("the praise's picture unchanged", mark.applyAsInt(shows(shares, "13")) != unpraised);
        assertEquals("/miphoto/praise/confirm", server.posted.get(1).getString("path"));
        tab.setSelection(0); // back up to the shortcuts
        ShadowLooper.idleMainLooper();
        View replies = home.findViewById(R.id.short_cut_replies);
        assertTrue("Replies " + replies.getHeight() + " px high", replies.getHeight() >= Screens.finger(home.getResources()));
        tap(replies);
        shows(next(home), "Lovely colours");
        tap(shows(home, "#Sunset#")); // a topic's shares, come before its page's first layout (a quick answer): no pull header is left over them
        Activity topic = Robolectric.buildActivity(com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).create().start().resume().get();
        ListView topics = topic.findViewById(R.id.screenshot_list);
        for (int i = 0; i < 400 && topics.getAdapter().getCount() == topics.getHeaderViewsCount() + topics.getFooterViewsCount(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the shares came before the first layout", topics.getAdapter().getCount() > topics.getHeaderViewsCount() + topics.getFooterViewsCount());
        Screens.layOut(topic.getWindow().getDecorView());
        TvConnection.waitFor(() -> { // the header's hide task ends on its own thread
            Screens.layOut(topic.getWindow().getDecorView());
            return topics.getTop() == 0;
        });
        assertEquals("the list under a pull header", 0, topics.getTop());
    }

    /** T11: a share tapped in the home's hot row (its fourth) opens the hot shares at that share, on top. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t11HotShareOpensAtTheTappedOne() throws Exception {
        Activity home = openHome();
        turnTo(home, 1); // 截屏秀
        ListView tab = (ListView) Screens.first(home.getWindow().getDecorView(), ScreenshotHomeView.class, view -> true).getChildAt(0);
        tab.setSelection(tab.getHeaderViewsCount() + 1); // scrolled down to the hot row
        View hot = (View) shows(home, "最热截屏秀").getParent().getParent();
        Supplier<TextView> city = () -> Screens.first(hot, TextView.class, cell -> "City at night".contentEquals(cell.getText()));
        TvConnection.waitFor(() -> city.get() != null);
        int[] at = {0, Integer.MAX_VALUE / 2};
        for (int i = 0; i < 30 && at[1] + city.get().getHeight() >= home.getWindow().getDecorView().getHeight(); i++) {
            tab.scrollListBy(200); // down to it
            ShadowLooper.idleMainLooper();
            city.get().getLocationInWindow(at);
        }
        tap(city.get());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone is once tapped
        Activity shares = next(home);
        Screens.layOut(shares.getWindow().getDecorView());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ListView list = shares.findViewById(R.id.screenshot_list);
        assertEquals("City at night", ((com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfo) list.getItemAtPosition(list.getFirstVisiblePosition())).getSubject());
    }

    /**
     * T11: the home's screenshot tab lists the latest and hot shares and the topics; a signed-in user has the TV take a
     * screenshot there (its button worded as its screen) and publishes it with a comment: an empty comment is refused first, and a picture the app did not
     * take (its name unsigned) is refused; the shares' page it opens shows the published picture. Storage not yet allowed, the screenshot asks for it first.
     */
    @Test
    public void t11PublishScreenshot() throws Exception {
        AccountManager.get(context).setAuthToken(signIn(), "galaxy-fds", "t1,s1");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(dir, "Screenshots").mkdirs();
        Files.write(new File(dir, "Screenshots/MITVScreenshot_holiday.jpg").toPath(), new byte[]{1, 2, 3});
        connectTv();
        Activity home = openHome();
        turnTo(home, 1); // 截屏秀
        shows(home, "City at night");
        shows(home, "final minute");
        Predicate<TextView> topic = banner -> "#Travel#".contentEquals(banner.getText()); // the 4th of the strip's first page; a share's subject holds more
        TvConnection.waitFor(() -> Screens.first(home.getWindow().getDecorView(), TextView.class, topic) != null);
        assertNotNull(Screens.first(home.getWindow().getDecorView(), TextView.class, topic));
        tap(home.findViewById(R.id.short_cut_new_screenshotshow));
        Activity list = next(home);
        TextView shoot = list.findViewById(R.id.screen_shot_button); // its word in its screen's language
        assertTrue(shoot.getText() + " on the screenshots' screen", shoot.getText().codePoints().filter(Character::isLetter)
                .allMatch(letter -> Character.UnicodeScript.of(letter) == Character.UnicodeScript.LATIN) && shoot.length() > 0);
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE; // a phone's first tap: the public pictures' folder not allowed yet
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        click(shoot);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(list).getLastRequestedPermission();
        assertEquals(java.util.List.of(storage), java.util.List.of(asked.requestedPermissions));
        Screens.allow(list, asked); // the user allows it: the TV's screenshot is taken
        TvConnection.waitFor(() -> list.findViewById(R.id.scree_shot_2).isShown()); // the TV's screenshot beside the older picture
        click(list.findViewById(R.id.scree_shot_2)); // the older picture
        Activity refused = next(list);
        ((EditText) refused.findViewById(R.id.screenshot_submit_edit)).setText("Sunset over the river");
        click(refused.findViewById(R.id.btn_action));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("目前只支持"));
        click(list.findViewById(R.id.scree_shot_1)); // the TV's screenshot
        Activity submit = next(list);
        Screens.layOut(submit.getWindow().getDecorView());
        assertEquals("the common bar, edge to edge", submit.getWindow().getDecorView().getWidth(), submit.findViewById(R.id.actionbar).getWidth());
        click(submit.findViewById(R.id.btn_action));
        assertEquals("请填写评论!", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.screenshot_submit_edit)).setText("Sunset over the river");
        click(submit.findViewById(R.id.btn_action));
        TvConnection.waitFor(submit::isFinishing);
        assertEquals(1, server.posted.size());
        JSONObject share = server.posted.get(0);
        assertEquals("/miphoto/share/confirm", share.getString("path"));
        assertEquals("Sunset over the river", share.getString("subject"));
        View row = shows(next(submit), "Sunset over the river"); // the shares' page, the published one first
        while (row.findViewById(R.id.screenshot_show_image) == null) {
            row = (View) row.getParent();
        }
        ImageView picture = row.findViewById(R.id.screenshot_show_image);
        TvConnection.waitFor(() -> picture.getDrawable() != null);
        java.net.URL address = new java.net.URL(share.getString("url"));
        assertTrue(server.requests.toString(), picture.getDrawable() != null && server.requests.contains("GET " + address.getPath()));
        try (java.io.InputStream shown = address.openStream()) { // what the page got at the picture's address
            assertArrayEquals(Files.readAllBytes(new File(submit.getIntent().getStringExtra("file")).toPath()), shown.readAllBytes());
        }
    }

    /** T12: a banner AssistantLauncher starts (STARTUP_VIDEO) opens the video's detail. */
    @Test
    public void t12StartupVideoOpensTheDetail() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ItemInfo banner = ReflectionHelpers.callConstructor(ItemInfo.class);
        ReflectionHelpers.setField(banner, "count", 1);
        ReflectionHelpers.setField(banner, "title2", "101");
        banner.title = "Mountain River";
        ReflectionHelpers.callStaticMethod(AssistantLauncher.class, "startBannerAction",
                ClassParameter.from(Context.class, from), ClassParameter.from(AppBase.class, banner));
        shows(next(from), "A film about a river");
    }

    /** T9: with the store's server down the categories offer a retry over the grid; once it is up, Click to retry shows them. */
    @Test
    public void t9CategoriesRetryOnceTheServerIsUp() throws Exception {
        server.stop();
        Activity categories = open(screen(AppCategoryActivity.class));
        TextView retry = shows(categories, categories.getString(R.string.click_to_retry));
        server = new AssistantServer();
        server.start();
        ServerConfig.setServer(server.base());
        assertTrue(retry.getHeight() + " px high", retry.getHeight() >= Screens.finger(retry.getResources())); // the word a finger high, as the icon above it
        tap(retry);
        shows(categories, "Tools");
    }

    /** T9 rule: a category's apps come a page at a time, with the total of all pages. */
    @Test
    public void t9CategoryPaging() {
        Result<MiCategoryAppInfo[]> page = AppDetailRequester.getCategoryApps(context, new String[]{"c1"}, 1).load();
        assertEquals(2, page.getValue()[0].getTotal());
        assertEquals(2, page.getValue()[0].getMiAppInfos().length);
        Result<MiCategoryAppInfo[]> past = AppDetailRequester.getCategoryApps(context, new String[]{"c1"}, 2).load();
        assertEquals(0, past.getValue()[0].getMiAppInfos().length);
    }




    /** The user's TV, which the phone connects to from its Wi-Fi remote, as a user does first. */
    private void connectTv() throws Exception {
        tv = new TvBox();
        tv.platform = 606; // announced as a TV does: the screenshots' names carry it
        tv.start();
        connection = new TvConnection(tv);
        TvConnection.openFromLauncher(tv);
    }

    /** Signs in a Xiaomi account whose token the system account manager holds. */
    private Account signIn() {
        Account account = new Account("1001", "com.xiaomi");
        AccountManager manager = AccountManager.get(context);
        Shadows.shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, "", "t1,s1");
        Screens.signIn("1001", null);
        return account;
    }

    /** A play trace as the app posts it (PlayHistoryInfo.toHisString). */
    private static String trace(String id, String name, String date) throws Exception {
        JSONObject media = new JSONObject().put("id", id).put("name", name).put("posterurl", "http://127.0.0.1/poster/" + id + ".png");
        return new JSONObject().put("ci", 1).put("source", "1").put("date", date).put("mediainfo", media.toString()).toString();
    }

    private Intent screen(Class<? extends Activity> cls) {
        return new Intent(context, cls);
    }

    /** Starts the screen the intent names (or resolves, as Android would), up to resumed. */
    private Activity open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            assertNotNull(intent.getAction(), info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Opens the home by the assistant's STARTUP action and waits for its video page's channels, which follow the header
     * (banners, shortcuts, picks) and come before the list's pull footer; the first one is brought into view, as the list
     * does only when not in touch mode.
     */
    private Activity openHome() throws Exception {
        Activity home = open(new Intent(STARTUP));
        ListView channels = channels(home);
        for (int i = 0; i < 400 && channels.getAdapter().getCount() <= channels.getHeaderViewsCount() + channels.getFooterViewsCount(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        channels.setSelection(channels.getHeaderViewsCount());
        return home;
    }

    /** The video home's list: its header (banners, shortcuts, picks), then its channels. */
    private static ListView channels(Activity home) {
        return (ListView) Screens.first(home.getWindow().getDecorView(), VideoChinaHomeView.class, view -> true).getChildAt(0);
    }

    /** Starts the screen the given one asked for. */
    private Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    /** A tap on the middle of the view, where its window shows it (shown, of size, in the window). */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " at " + at[0] + "," + at[1], view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && at[0] + view.getWidth() / 2 < view.getRootView().getWidth() && at[1] + view.getHeight() / 2 < view.getRootView().getHeight());
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the home's tab; its pager scrolls to the page only as its window draws (Robolectric draws none itself): a frame once the scroll's time is up, as a user sees it. */
    private static void turnTo(Activity home, int page) {
        View window = home.getWindow().getDecorView();
        tap(Screens.first(window, PagerView.class, view -> true).getTabView(page));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) { // a row of a list or grid: its item click
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits (up to 10 s) until the screen shows a text that holds the given one. */
    private TextView shows(Activity activity, String text) throws InterruptedException {
        BooleanSupplier found = () -> find(activity.getWindow().getDecorView(), text) != null;
        for (int i = 0; i < 400 && !found.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        TextView view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown; requests: " + server.requests, view);
        return view;
    }

    /** The shown text view whose text holds the given one. */
    private static TextView find(View view, String text) {
        return Screens.first(view, TextView.class, shown -> shown.isShown() && shown.getText().toString().contains(text));
    }

    /** T5: a word typed with a space after it, as between two words, lists the server's suggestions for it. */
    @Test
    public void t5SuggestionsForAWordAndItsSpace() throws Exception {
        Activity search = searchScreen();
        ((EditText) search.findViewById(R.id.search_edittext)).setText("mountain ");
        java.util.concurrent.ThreadPoolExecutor tasks = ReflectionHelpers.getField(search, "executor");
        for (int i = 0; i < 400 && tasks.getCompletedTaskCount() < tasks.getTaskCount(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("no suggestions shown", search.findViewById(R.id.suggest_key_list).isShown());
        shows(search, "Mountain River");
    }

    /** T6: the user deletes his whole play history; the history then says in a word that it is empty, not a blank page. */
    @Test
    public void t6DeletingAllHistorySaysItIsEmpty() throws Exception {
        signIn();
        server.history.put("102", trace("102", "City Lights", "2020-01-02 10:00:00"));
        Activity home = openHome();
        for (int i = 0; i < 400 && !VideoUtil.getInstance().historyLoaded; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        click(home.findViewById(R.id.video_short_cut_history));
        Activity history = next(home);
        Screens.layOut(history.getWindow().getDecorView());
        tap(history.findViewById(R.id.btn_action)); // Edit
        click(shows(history, "City Lights"));
        Screens.layOut(history.getWindow().getDecorView());
        tap(shows(history, history.getString(R.string.delete)));
        shows(history, history.getString(R.string.no_content_hint));
    }

    /** T3: a filter without its own tab, then taken off in the filter screen (its group's All): the channel's videos list again, with no filtered list left over them. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void t3FilterTakenOffInItsScreenListsTheChannelAgain() throws Exception {
        Activity home = openHome();
        click(home.findViewById(R.id.video_short_cut_sort));
        Activity categories = next(home);
        click(shows(categories, "Movies"));
        Activity list = next(categories);
        shows(list, "Mountain River");
        for (boolean on : new boolean[]{true, false}) {
            click(list.findViewById(R.id.filter_icon));
            Intent filterIntent = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
            Activity filter = open(filterIntent);
            TextView india = shows(filter, "India");
            click(on ? india : ((android.view.ViewGroup) india.getParent()).getChildAt(0));
            click(filter.findViewById(R.id.confirm_btn));
            filter.finish(); // as in t3CategoryListsItsVideos
            Shadows.shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
            for (int i = 0; i < 400 && (find(list.getWindow().getDecorView(), "Mountain River") == null) != on; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
        }
        shows(list, "Mountain River");
        int[] oceans = new int[1];
        Screens.first(list.getWindow().getDecorView(), TextView.class, view -> {
            oceans[0] += view.isShown() && "Ocean Blue".contentEquals(view.getText()) ? 1 : 0;
            return false;
        });
        assertEquals("Ocean Blue listed once", 1, oceans[0]);
    }

    /** T8: on a short phone the catalogue, scrolled a group down, shows the second group's programmes in the cell the first group left, not the first group's. */
    @Test
    @Config(qualifiers = "+w360dp-h320dp")
    public void t8CatalogueScrolledShowsTheNextGroupsProgrammes() throws Exception {
        Activity catalogue = open(screen(com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreActivity.class));
        shows(catalogue, "Harbour Story");
        ListView groups = catalogue.findViewById(R.id.list);
        for (int i = 0; i < 10 && groups.getFirstVisiblePosition() <= groups.getHeaderViewsCount(); i++) {
            groups.scrollListBy(groups.getHeight() / 2); // the first group's cell scrolls out; the list reuses it
        }
        shows(catalogue, "Family Table");
        assertNull(find(catalogue.getWindow().getDecorView(), "Harbour Story"));
    }

    /** An upload that fails (nothing answers at its address) reaches its callback as a failure, not as a success. */
    @Test
    public void failedUploadIsReportedAsFailed() {
        List<String> outcome = new java.util.ArrayList<>();
        com.xiaomi.mitv.socialtv.common.utils.UploadHelper upload = new com.xiaomi.mitv.socialtv.common.utils.UploadHelper(context, "http://127.0.0.1:1/upload");
        upload.setCallBack(new com.xiaomi.mitv.socialtv.common.utils.UploadHelper.UploadCallback() {
            public void onSuccess(String response) { outcome.add("success"); }
            public void onFailed(String error) { outcome.add("failed"); }
        });
        upload.executeOnExecutor(Runnable::run, "comment");
        assertEquals(List.of("failed"), outcome);
    }
}
