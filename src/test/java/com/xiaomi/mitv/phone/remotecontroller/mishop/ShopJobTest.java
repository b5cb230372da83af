package com.xiaomi.mitv.phone.remotecontroller.mishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.services.ServicesServer;

/** M8: the shop tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: after the shop tab, the assistant test's video home shows no videos in a shared one (a static left behind, not found yet)
@Config(qualifiers = "zh-rCN")
public class ShopJobTest {
    private final ServicesServer server = new ServicesServer();

    public ShopJobTest() throws java.io.IOException {
    }

    @After
    public void stopServer() {
        ServerConfig.setServer(null);
        server.stop();
    }

    /** M8: after the privacy agreement, the store tab of the main screen shows the shop SDK's page. */
    @Test
    public void m8StoreTabShowsTheShop() {
        ServerConfig.setServer(server.start()); // the main screen's upgrade check asks the config server
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HoriWidgetMainActivityV2> started = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, launch).setup();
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
}
