package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (name matches no surefire include). Run: mvn -B -q test -Dtest=LaunchApp [-Dregion=CN|IN|US]
 * [-Dactivity=FQCN] [-Dprivacy=1] [-Dshot=x.png]. Starts the region's stand-in server (CN: the guide's, IN: the sensy
 * guide's, elsewhere: the IR code server) and points the server setting at it, then the manifest's launcher (or the
 * named screen) in the given region; when the screen hands over to another one (privacy gate, global home), that one
 * is started and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
  @Test public void launch() throws Exception {
    String region = System.getProperty("region");
    if (region != null) {
      Locale locale = "CN".equalsIgnoreCase(region) ? new Locale("zh", "CN") : new Locale("en", region.toUpperCase(Locale.US));
      Locale.setDefault(locale);
      RuntimeEnvironment.setQualifiers(locale.getLanguage() + "-r" + locale.getCountry());
    }
    RuntimeEnvironment.setQualifiers("+w360dp-h640dp-xxhdpi"); // a phone's screen, 1080 x 1920 px, in the region's locale
    // the stand-in servers of the region's screens; the app reaches them through ServerConfig (and the sensy root)
    if (AppConfig.isMainlandChinaRegion()) {
      ServerConfig.setServer(standin.epg.EpgServer.start().url());
    } else if (AppConfig.isIndia()) {
      standin.sensy.SensyServer sensy = standin.sensy.SensyServer.shared();
      ServerConfig.setServer(sensy.root());
      co.ralderia.sensy.SensySDK.ROOT_URL = sensy.root();
    } else {
      ServerConfig.setServer(standin.remotes.IrCodeServer.start().baseUrl());
    }
    System.out.println("Server setting: " + ServerConfig.getServer());
    if (System.getProperty("privacy") != null) {
      com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(),
          Integer.parseInt(System.getProperty("privacy")));
    }
    String name = System.getProperty("activity");
    Activity activity = name == null ? Screens.startLauncher(RuntimeEnvironment.getApplication()).get()
        : Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
    ShadowLooper.idleMainLooper();
    Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
    if (activity.isFinishing() && next != null && next.getComponent() != null) {
      System.out.println(activity.getClass().getName() + " handed over to " + next.getComponent().getClassName());
      activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
          .setup().get();
      ShadowLooper.idleMainLooper();
    }
    File png = Screens.capture(activity, System.getProperty("shot", "target/screenshots/launch.png"));
    System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName()
        + " (" + Locale.getDefault() + "); screenshot: " + png);
  }
}
