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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (name matches no surefire include). Run: mvn -B -q test -Dtest=LaunchApp [-Dregion=CN|IN|US]
 * [-Dactivity=FQCN] [-Dprivacy=1] [-Dshot=x.png]. Starts the region's stand-in server (CN: the guide's, IN: the sensy
 * guide's, elsewhere: the IR code server) and points the server setting at it, creates the app in the given region,
 * then starts the manifest's launcher (or the named screen); when the screen hands over to another one (privacy gate, global home), that one
 * is started and shown.
 */
@RunWith(LaunchApp.InRegion.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
  /**
   * Starts the app as a phone of the region does: the application is created in the region's locale on a phone's
   * screen, with the server setting (rc.server) pointing at the region's stand-in, both in force before the app starts
   * (the IN app starts the guide's SDK and fixes its hosts as the application is created).
   */
  public static class InRegion extends RobolectricTestRunner {
    public InRegion(Class<?> test) throws Exception {
      super(inRegion(test));
    }

    /** Sets the server setting and the runner's global config (its qualifiers) before the runner reads them; returns the test. */
    private static Class<?> inRegion(Class<?> test) throws Exception {
      String region = System.getProperty("region", "US");
      if ("CN".equalsIgnoreCase(region)) {
        System.setProperty("rc.server", standin.epg.EpgServer.start().url());
      } else if ("IN".equalsIgnoreCase(region)) {
        System.setProperty("rc.server", standin.sensy.SensyServer.shared().root());
      } else {
        System.setProperty("rc.server", standin.remotes.IrCodeServer.start().baseUrl());
      }
      java.lang.reflect.Field global = Class.forName(RobolectricTestRunner.class.getName() + "$DeprecatedTestRunnerDefaultConfigProvider").getDeclaredField("globalConfig");
      global.setAccessible(true); // the runner's global config (its buildGlobalConfig is not asked once one is set)
      global.set(null, new Config.Builder().setQualifiers(("CN".equalsIgnoreCase(region) ? "zh-rCN" : "en-r" + region.toUpperCase(Locale.US))
          + "-w360dp-h640dp-xxhdpi").build()); // a phone's screen, 1080 x 1920 px
      return test;
    }
  }

  @Test public void launch() throws Exception {
    System.out.println("Server setting: " + ServerConfig.getServer() + (AppConfig.isIndia() ? ", guide: " + co.ralderia.sensy.Backend.API_ENDPOINT : ""));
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
