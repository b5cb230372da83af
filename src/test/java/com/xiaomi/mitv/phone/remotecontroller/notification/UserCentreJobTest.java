package com.xiaomi.mitv.phone.remotecontroller.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.TvConnection;
import com.evlerio.phone.remotecontroller.wxapi.WXPayEntryActivity;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.mishop.MishopFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.global.UserActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.epg.EpgServer;
import standin.services.ServicesServer;

/** M8: the shop tab of the main screen; M9: the user centre and its notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UserCentreJobTest {
    private final ServicesServer server = new ServicesServer();
    private EpgServer guide;

    public UserCentreJobTest() throws java.io.IOException {
    }

    @After
    public void signOutAndStopServer() {
        AccountHelper.logout(); // the signed-in user is kept in a static
        ServerConfig.setServer(null);
        server.stop();
        if (guide != null) {
            guide.stop();
        }
    }

    /**
     * M8: after the privacy agreement, the store tab of the main screen shows the shop SDK's page, signed in as the
     * host is; a shop link opens its page; the shop's WeChat callback opens.
     */
    @Test
    public void m8StoreTabShowsTheShop() throws Exception {
        ServerConfig.setServer(server.start()); // the main screen's upgrade check asks the config server
        Screens.signIn("1001", null);
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
        ActivityController<HoriWidgetMainActivityV2> started = Screens.startLauncher(RuntimeEnvironment.getApplication());
        HoriWidgetMainActivityV2 main = started.get();
        main.findViewById(R.id.tab_store).performClick();
        ShadowLooper.idleMainLooper();

        MishopFragment shop = (MishopFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_store));
        assertTrue(shop.initialized);
        String page = ((TextView) shop.getView()).getText().toString();
        assertTrue(page, page.startsWith("shop: ") && page.contains("cid=20056.00000"));
        assertEquals(true, shop.isVisible());
        assertTrue(LoginManager.getInstance().isLoggedIn()); // the shop follows the host's signed-in account
        started.pause().stop().destroy();

        // a shop link of the AC remote, delivered to the main screen, opens that goods page in the shop
        HoriWidgetMainActivityV2 linked = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, new Intent(main, HoriWidgetMainActivityV2.class)
                .putExtra("call_from", "mi_shop").putExtra("jump_to", "mi_shop_detail").putExtra("jump_to_href", "10000")
                .putExtra("jump_from", "ac_controller")).setup().get();
        Intent link = Shadows.shadowOf(linked).getNextStartedActivity();
        ActivityInfo target = main.getPackageManager().resolveActivity(link, 0).activityInfo;
        Activity goods = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), link).setup().get();
        String shown = Screens.first(goods.getWindow().getDecorView(), TextView.class, text -> true).getText().toString();
        assertTrue(shown, shown.startsWith("shop: mishopsdk://") && shown.endsWith("commodityId=10000"));
        // the shop's WeChat payment callback hands its intent to the WeChat API (not from WeChat: no payment answer)
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
    }

    /**
     * M9: signed in, the user entry of the global home (US) opens the user centre (its Sign out readable); its "my notification" opens the
     * notifications on their replies tab, which shows another user's reply to the user's comment from the guide's
     * server, its Reply readable and, with its programme, a finger high (Reply a finger wide too), replying from the input bar (replyFromTheBar);
     * a tap on the system notices tab in the title strip shows the notice of that comment, and not a reply's input bar begun on the replies.
     */
    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' text measured with its font
    public void m9UserCentreOpensTheNotifications() throws Exception {
        signedIn("1001");
        Activity launcher = Screens.startLauncher(RuntimeEnvironment.getApplication()).get(); // hands over to the global home
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.btn_user).performClick();
        UserActivity centre = Robolectric.buildActivity(UserActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        String title = centre.getString(R.string.my_notification);
        View row = Screens.first(centre.getWindow().getDecorView(), TextView.class, text -> title.contentEquals(text.getText()));
        while (row.getTag() == null && row.getParent() instanceof View) { // the row of the text, which carries a tag
            row = (View) row.getParent();
        }
        TextView signOut = centre.findViewById(R.id.btn_logout); // the centre's Sign out reads on its page
        assertTrue(Screens.reads(signOut) >= 4.5);
        row.performClick();
        Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(UserNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(UserNotificationActivity.DEFAULT_TAB_KEY, -1));
        String mine = post("{\"owner_id\":\"" + AccountHelper.getStoredUserKey() + "\",\"owner_nickname\":\"me\",\"programid\":\"p_film\","
                + "\"program_name\":\"城南旧事\",\"text_content\":\"好看\",\"i_reply_comment_id\":\"\"}");
        String lin = post("{\"owner_id\":\"u2\",\"owner_nickname\":\"Lin\",\"programid\":\"p_film\",\"program_name\":\"城南旧事\","
                + "\"text_content\":\"同感\",\"i_reply_comment_id\":\"" + mine + "\"}"); // another user's reply, from another phone
        UserNotificationActivity notifications = Robolectric.buildActivity(UserNotificationActivity.class, next).setup().get();
        View window = notifications.getWindow().getDecorView();
        java.util.function.Predicate<String> shown = text -> Screens.first(window, TextView.class, v -> v.getText().toString().contains(text)) != null;
        for (int i = 0; i < 800 && !(shown.test("同感") && shown.test("me：好看") && shown.test("城南旧事: 好看")); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(guide.requests.toString(), shown.test("同感") && shown.test("me：好看")); // the reply, under the user's comment
        assertTrue(shown.test("城南旧事: 好看")); // the system notice of the user's published comment
        Screens.layOut(window);
        TextView notices = Screens.findText(window, "System notices"); // the tabs show above the pages
        float finger = Screens.finger(notifications.getResources()); // each tab a finger's height
        assertTrue(notices.getHeight() >= finger && Screens.findText(window, "Replies to my comments").getHeight() >= finger);
        TextView reply = Screens.findText(window, notifications.getString(R.string.epg_comment_reply)); // the reply's Reply and its programme a finger high, Reply a finger wide and readable
        assertTrue(reply.getHeight() >= finger && reply.getWidth() >= finger && ((View) Screens.findText(window, "城南旧事").getParent()).getHeight() >= finger);
        assertTrue(Screens.reads(reply) >= 4.5);
        replyFromTheBar(window, reply, java.util.List.of(lin));
        reply.performClick(); // a reply begun, then the other tab: the replies' input bar goes with their page
        notices.performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) notifications.findViewById(R.id.user_notification_pageviewer)).getCurrentItem());
        assertEquals(null, Screens.first(window, com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView.class, View::isShown));
        // the message centre (the CN user tab's "my notification") shows its tabs above its pages too
        Activity centreCn = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity.class).setup().get();
        Screens.layOut(centreCn.getWindow().getDecorView());
        assertTrue(centreCn.findViewById(R.id.pager_title).getBottom() <= centreCn.findViewById(R.id.content_pager).getTop());
    }

    /**
     * R11: on a phone (360 x 640 dp) on mobile data, the CN launcher's user tab (Me), its Sign out readable, opens the message centre by its "my notification"
     * row; the centre's bar shows its title whole, above its tabs, and the bar's back (its word Back readable) goes back. Signed out, Me's picture
     * (its word Account readable) opens the sign-in. The terms withdrawn, the row asks for them.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the title measured with its font
    public void r11MessageCentreShowsItsTitleAndBack() throws Exception {
        ServerConfig.setServer(server.start()); // the main screen's upgrade check asks the config server
        Screens.signIn("1001", null); // on mobile data (Robolectric's network), the terms agreed
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
        HoriWidgetMainActivityV2 main = Screens.<HoriWidgetMainActivityV2>startLauncher(RuntimeEnvironment.getApplication()).get();
        main.findViewById(R.id.tab_user).performClick();
        ShadowLooper.idleMainLooper();
        TextView signOut = main.findViewById(R.id.btn_logout); // signed in, Me's Sign out reads on its page
        assertTrue(signOut.isShown() && Screens.reads(signOut) >= 4.5);
        String title = main.getString(R.string.my_notification);
        View row = Screens.findText(main.getWindow().getDecorView(), title);
        while (!row.hasOnClickListeners()) { // the row of the text
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        Activity centre = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        TextView shown = Screens.findText(centre.getWindow().getDecorView(), title);
        assertTrue("no title shown", shown != null && shown.getWidth() > 0);
        assertEquals(0, shown.getLayout().getEllipsisCount(0));
        int[] titleAt = new int[2], tabsAt = new int[2];
        shown.getLocationInWindow(titleAt);
        centre.findViewById(R.id.pager_title).getLocationInWindow(tabsAt);
        assertTrue(titleAt[1] + shown.getHeight() <= tabsAt[1]); // the tabs below the bar, not under it
        android.widget.ImageView back = centre.findViewById(R.id.btn_back_icon); // the bar's back says Back, readable, a finger's size
        assertTrue(back.getWidth() + " px, its word " + Screens.readsOnItsPicture(back), Screens.readsOnItsPicture(back) >= 4.5 && Math.min(back.getWidth(), back.getHeight()) >= Screens.finger(centre.getResources()));
        assertEquals(centre.getString(R.string.back), back.getContentDescription());
        back.performClick();
        assertTrue(centre.isFinishing());
        main.findViewById(R.id.btn_logout).performClick(); // signed out, Me's picture says Account (its spoken name Sign in), readable, a finger's size, and opens the sign-in
        android.widget.ImageView signIn = main.findViewById(R.id.user_portrait);
        assertTrue(Screens.readsOnItsPicture(signIn) >= 4.5 && Math.min(signIn.getWidth(), signIn.getHeight()) >= Screens.finger(main.getResources()));
        signIn.performClick();
        assertEquals(com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Activity terms = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.activity.LegalTermsActivity.class).setup().get();
        ((View) Screens.findText(terms.getWindow().getDecorView(), terms.getString(R.string.agree_legal_terms)).getParent()).performClick(); // withdrawn
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        row.performClick(); // the terms not agreed: the row asks for them and opens nothing
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.confirm_dialog_title), Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * M9 (CN): signed in, on a fresh start, Me -> Help opens the help page; Me -> My notification opens the message centre; a tap on its first tab,
     * "Replies to my comments", lists the two replies to the user's comment that the guide's server holds; Reply there replies from the input bar
     * (replyFromTheBar); a reply begun, System notices closes the keyboard, as the bar goes with its page. Me left and resumed (it reloads the
     * saved notifications), My notification opened again still shows the replies' words.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    public void m9MessageCentreListsTheRepliesToMyComments() throws Exception {
        String mine = signedInWithMyComment("1002");
        java.util.List<String> replyIds = new java.util.ArrayList<>();
        for (String[] reply : new String[][] {{"u2", "Lin", "同感"}, {"u3", "Wang", "我也喜欢"}}) { // from other phones
            replyIds.add(post("{\"owner_id\":\"" + reply[0] + "\",\"owner_nickname\":\"" + reply[1] + "\",\"programid\":\"p_film\",\"program_name\":\"城南旧事\","
                    + "\"text_content\":\"" + reply[2] + "\",\"i_reply_comment_id\":\"" + mine + "\"}"));
        }
        ActivityController<HoriWidgetMainActivityV2> started = Screens.startLauncher(RuntimeEnvironment.getApplication());
        HoriWidgetMainActivityV2 main = started.get();
        main.findViewById(R.id.tab_user).performClick();
        ShadowLooper.idleMainLooper();
        View help = Screens.findText(main.getWindow().getDecorView(), main.getString(R.string.help)); // Help opens the help page
        while (help.getTag() == null) {
            help = (View) help.getParent();
        }
        help.performClick();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity.class, page).setup().get();
        assertTrue(Screens.findText(web.getWindow().getDecorView(), main.getString(R.string.help)) != null); // the page's title, Help, shows
        String title = main.getString(R.string.my_notification);
        View row = Screens.first(main.getWindow().getDecorView(), TextView.class, text -> text.isShown() && title.contentEquals(text.getText()));
        while (row.getTag() == null) { // the row of the text, which carries a tag
            row = (View) row.getParent();
        }
        row.performClick();
        Activity centre = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View window = centre.getWindow().getDecorView();
        TextView replies = Screens.findText(window, centre.getResources().getStringArray(R.array.user_notification_tab)[0]);
        assertTrue(replies.getGlobalVisibleRect(new android.graphics.Rect()));
        replies.performClick();
        java.util.function.Predicate<String> shown = text -> Screens.findText(window, text) != null;
        for (int i = 0; i < 800 && !(shown.test("同感") && shown.test("我也喜欢")); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(guide.requests.toString(), shown.test("同感") && shown.test("我也喜欢"));
        TextView quoted = Screens.findText(window, "me：好看"); // the user's comment, quoted under a reply, reads on its grey, its nickname too
        int grey = ((android.graphics.drawable.ColorDrawable) ((View) quoted.getParent()).getBackground()).getColor();
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(quoted.getCurrentTextColor(), grey) >= 4.5);
        for (android.text.style.ForegroundColorSpan name : ((android.text.Spanned) quoted.getText()).getSpans(0, quoted.length(), android.text.style.ForegroundColorSpan.class)) {
            assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(name.getForegroundColor(), grey) >= 4.5);
        }
        replyFromTheBar(window, Screens.findText(window, centre.getString(R.string.epg_comment_reply)), replyIds);
        Screens.findText(window, centre.getString(R.string.epg_comment_reply)).performClick(); // a reply begun, then System notices: the keyboard goes with the bar
        org.robolectric.shadows.ShadowInputMethodManager keyboard = Shadows.shadowOf(centre.getSystemService(android.view.inputmethod.InputMethodManager.class));
        assertTrue(keyboard.isSoftInputVisible());
        Screens.findText(window, centre.getResources().getStringArray(R.array.user_notification_tab)[1]).performClick();
        assertFalse(keyboard.isSoftInputVisible());
        started.pause().stop().restart().resume(); // back on Me, which reloads the saved notifications
        ShadowLooper.idleMainLooper();
        row.performClick();
        Activity again = Robolectric.buildActivity(com.xiaomi.mitv.phone.remotecontroller.user.MessageCenterActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View shownAgain = again.getWindow().getDecorView();
        Screens.findText(shownAgain, again.getResources().getStringArray(R.array.user_notification_tab)[0]).performClick();
        for (int i = 0; i < 800 && (Screens.findText(shownAgain, "同感") == null || Screens.findText(shownAgain, "me：好看") == null); i++) { // the saved replies (the server's answer: no reply since)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(Screens.findText(shownAgain, "同感") != null && Screens.findText(shownAgain, "me：好看") != null);
    }

    /**
     * M9/R11 (CN): with a reply to the user's comment waiting, the Me tab shows its dot at start, though a garbage collection comes
     * between the count's query and its answer; signed in, on Me, another user replies to the user's comment; back in the app,
     * Me's "my notification" row shows the badge with the count of new replies that the guide's server gives, its white digit
     * readable on its dot.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the badge drawn
    public void m9MeShowsTheNewReplyCount() throws Exception {
        String mine = signedInWithMyComment("1003");
        post("{\"owner_id\":\"u3\",\"owner_nickname\":\"Wu\",\"programid\":\"p_film\",\"program_name\":\"城南旧事\","
                + "\"text_content\":\"是啊\",\"i_reply_comment_id\":\"" + mine + "\"}"); // a reply before the app starts
        ActivityController<HoriWidgetMainActivityV2> started;
        synchronized (guide) { // the guide's stand-in answers only once let go: a collection comes between the query and the answer
            started = Screens.startLauncher(RuntimeEnvironment.getApplication());
            Screens.collect();
        }
        HoriWidgetMainActivityV2 main = started.get();
        View dot = main.findViewById(R.id.dot_user);
        TvConnection.waitFor(dot::isShown);
        assertTrue("no reply dot on Me at start", dot.isShown());
        main.findViewById(R.id.tab_user).performClick();
        ShadowLooper.idleMainLooper();
        String title = main.getString(R.string.my_notification);
        View row = Screens.first(main.getWindow().getDecorView(), TextView.class, text -> text.isShown() && title.contentEquals(text.getText()));
        while (row.getTag() == null) { // the row of the text, which carries a tag
            row = (View) row.getParent();
        }
        post("{\"owner_id\":\"u2\",\"owner_nickname\":\"Lin\",\"programid\":\"p_film\",\"program_name\":\"城南旧事\","
                + "\"text_content\":\"同感\",\"i_reply_comment_id\":\"" + mine + "\"}"); // from another phone
        started.pause().resume(); // the user back in the app
        for (int i = 0; i < 800 && Screens.findText(row, "2") == null; i++) { // both replies
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        TextView badge = Screens.findText(row, "2");
        assertTrue(guide.requests.toString(), badge != null);
        Screens.layOut(main.getWindow().getDecorView());
        assertTrue(Screens.reads(badge) >= 4.5);
    }

    /**
     * A tap on the shown Reply shows the input bar in the window, on a ground of its own; its send posts nothing while only the reply's prefix is typed, then, whole and tapped, posts the
     * typed reply to the guide's server, under the tapped reply (one of replyIds), on its programme.
     */
    private void replyFromTheBar(View window, TextView reply, java.util.List<String> replyIds) throws Exception {
        reply.performClick();
        com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView bar = Screens.first(window,
                com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView.class, View::isShown);
        Screens.layOut(window);
        assertTrue("no input bar shown", bar != null && bar.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue("the list shows through the bar", bar.getBackground() != null && bar.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
        int before = guide.comments().size();
        bar.sendButton.performClick(); // an empty reply
        bar.getInputEdit().append("谢谢");
        android.graphics.Rect send = new android.graphics.Rect(); // the send button whole in the window and a finger high, tapped there
        boolean whole = bar.sendButton.getGlobalVisibleRect(send) && send.height() == bar.sendButton.getHeight();
        assertTrue(send + " of " + bar.sendButton.getHeight() + " px", whole && send.height() >= Screens.finger(bar.getResources()));
        com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(bar.sendButton);
        for (int i = 0; i < 800 && guide.comments().size() == before; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        Thread.sleep(200);
        java.util.List<com.google.gson.JsonObject> sent = guide.comments();
        sent = sent.subList(before, sent.size()); // the one reply typed
        assertEquals(sent.toString(), 1, sent.size());
        assertEquals("谢谢", sent.get(0).get("text_content").getAsString());
        assertEquals("p_film", sent.get(0).get("programid").getAsString());
        assertTrue(replyIds.contains(sent.get(0).get("i_reply_comment_id").getAsString()));
    }

    /** Posts a comment to the guide's server as a phone does; returns its id. */
    /** The guide's stand-in as the server, the user signed in on Wi-Fi, the terms agreed. */
    private void signedIn(String user) throws Exception {
        guide = EpgServer.start();
        ServerConfig.setServer(guide.url());
        Screens.signIn(user, null);
        Screens.onWifi();
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
    }

    /** Signed in (signedIn), with a comment of the user's on the guide's server: its id. */
    private String signedInWithMyComment(String user) throws Exception {
        signedIn(user);
        return post("{\"owner_id\":\"" + AccountHelper.getStoredUserKey() + "\",\"owner_nickname\":\"me\",\"programid\":\"p_film\","
                + "\"program_name\":\"城南旧事\",\"text_content\":\"好看\",\"i_reply_comment_id\":\"\"}");
    }

    private String post(String comment) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(guide.url() + "/epg/comment/save-comment").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(comment.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = http.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("data").getString("_id");
        }
    }

    /** M9: the replies' query time that the server answered is saved with the replies and read back as it, when Me reloads them. */
    @Test
    public void m9ReloadedRepliesKeepTheirQueryTime() {
        com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager manager = com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager.getInstance();
        manager.mergeUserNotification(new com.google.gson.Gson().fromJson("{\"_id\":\"u1\",\"last_query_time\":1000}", // the server's answer, as the query reads it
                com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification.class));
        manager.loadNotifications();
        assertEquals(1000L, manager.userNotification.last_query_time);
    }

    /** M9: on the notifications, as the user centre opens them, a swipe halfway to System notices takes the tab strip's indicator along. */
    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
    public void m9IndicatorFollowsASwipe() throws Exception {
        signedIn("1004");
        Activity launcher = Screens.startLauncher(RuntimeEnvironment.getApplication()).get(); // hands over to the global home
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.btn_user).performClick();
        UserActivity centre = Robolectric.buildActivity(UserActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        View row = Screens.findText(centre.getWindow().getDecorView(), centre.getString(R.string.my_notification));
        while (row.getTag() == null) { // the row of the text, which carries a tag
            row = (View) row.getParent();
        }
        row.performClick();
        Activity notifications = Robolectric.buildActivity(UserNotificationActivity.class, Shadows.shadowOf(centre).getNextStartedActivity()).setup().get();
        Screens.layOut(notifications.getWindow().getDecorView());
        android.support.v4.view.ViewPager pager = notifications.findViewById(R.id.user_notification_pageviewer);
        View line = ((android.view.ViewGroup) notifications.findViewById(R.id.user_notification_page_title)).getChildAt(1); // the indicator
        float start = line.getTranslationX();
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertTrue("indicator at " + line.getTranslationX() + ", from " + start, line.getTranslationX() > start + 100);
    }
}
