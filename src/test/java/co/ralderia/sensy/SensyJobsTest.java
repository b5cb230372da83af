package co.ralderia.sensy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import co.ralderia.sensy.view.EPGActivity;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.sensy.SensyServer;

/** Jobs S1-S15 of the sensy guide (IN region), against the guide's stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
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
        for (String[] f : new String[][] {{"co.ralderia.sensy.SensySDK", "instance"}, {"co.ralderia.sensy.Account", "instance"},
                {"co.ralderia.sensy.Backend", "api"}, {"co.ralderia.sensy.Backend", "userData"}, {"co.ralderia.sensy.Backend", "token"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        SensySDK.init((Application) RuntimeEnvironment.getApplication(), SdkLifecycleManager.get());
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    /** S1: the overlay asks for the terms; accepting them signs in anonymously through v2/authenticate. */
    @Test
    public void s1AcceptTermsAndSignInAnonymously() throws Exception {
        EPGActivity activity = Robolectric.buildActivity(EPGActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.no_init_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        activity.findViewById(R.id.terms_link_button).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(!Account.get().hasAgreedTerms());

        ((CheckBox) activity.findViewById(R.id.terms_checkbox)).setChecked(true);
        activity.findViewById(R.id.terms_link_button).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        await(() -> Account.get().isRegistered());
        Account account = Account.get();
        assertTrue(server.requests.contains("POST /api/v2/authenticate"));
        assertNotNull(account.getToken());
        assertTrue(account.getToken().endsWith("-" + account.getDeviceId()));
        assertEquals(1, AccountManager.get(activity).getAccountsByType("co.ralderia.sensy.account").length);
    }
}
