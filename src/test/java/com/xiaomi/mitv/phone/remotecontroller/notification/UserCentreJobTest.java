package com.xiaomi.mitv.phone.remotecontroller.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.mishop.MishopFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.global.UserActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
        AccountHelper2.logout2(); // the signed-in user is kept in a static
        ServerConfig.setServer(null);
        server.stop();
        if (guide != null) {
            guide.stop();
        }
    }

    /** M8: after the privacy agreement, the store tab of the main screen shows the shop SDK's page. */
    @Test
    public void m8StoreTabShowsTheShop() throws Exception {
        ServerConfig.setServer(server.start()); // the main screen's upgrade check asks the config server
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
        started.pause().stop().destroy();
    }

    /**
     * M9: signed in, the user entry of the global home opens the user centre; its "my notification" opens the
     * notifications on their replies tab, which asks the guide's server for the replies to the user's comments.
     */
    @Test
    public void m9UserCentreOpensTheNotifications() throws Exception {
        guide = EpgServer.start();
        ServerConfig.setServer(guide.url());
        Screens.signIn("1001", null);
        Screens.onWifi();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_user).performClick();
        UserActivity centre = Robolectric.buildActivity(UserActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        String title = centre.getString(R.string.my_notification);
        View row = Screens.first(centre.getWindow().getDecorView(), TextView.class, text -> title.contentEquals(text.getText()));
        while (row.getTag() == null && row.getParent() instanceof View) { // the row of the text, which carries a tag
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(UserNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(UserNotificationActivity.DEFAULT_TAB_KEY, -1));
        Robolectric.buildActivity(UserNotificationActivity.class, next).setup();
        for (int i = 0; i < 200 && guide.requests.stream().noneMatch(r -> r.startsWith("/epg/comment/user-query-latest-reply?")); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(guide.requests.toString(), guide.requests.stream().anyMatch(r -> r.startsWith("/epg/comment/user-query-latest-reply?")));
    }
}
