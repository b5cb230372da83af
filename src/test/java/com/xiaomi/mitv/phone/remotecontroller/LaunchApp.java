package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (name matches no surefire include). Run: mvn -B -q test -Dtest=LaunchApp [-Dshot=x.png] [-Dactivity=FQCN] */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
  @Test public void launch() throws Exception {
    String name = System.getProperty("activity");
    Activity activity = name == null ? Screens.startLauncher(RuntimeEnvironment.getApplication())
        : Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
    File png = Screens.capture(activity, System.getProperty("shot", "target/screenshots/launch.png"));
    System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName()
        + "; screenshot: " + png);
  }
}
