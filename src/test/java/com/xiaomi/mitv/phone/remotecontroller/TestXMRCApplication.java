package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The app as every test starts it (Robolectric takes "Test" + the manifest application's name in its place): a bind of
 * one of the app's own manifest services through the application, such as the TV discovery service that the app's start
 * binds (AirkanManager.init), gets the service itself, created at the bind and bound with its intent, as Android does in
 * the app's process, where Robolectric would hand a null binder; Robolectric's real bound services do it (created on the
 * main looper, destroyed when the last connection unbinds). A binder that a test set for the intent stays in force, and
 * the services' own binds are left as Robolectric makes them: no discovery of a TV that no test started. The
 * activities' binds come here too (ShadowAppActivity).
 */
public class TestXMRCApplication extends XMRCApplication {
  private static final String REAL_SERVICES = "robolectric.bindRealServices";

  @Override
  public boolean bindService(Intent service, ServiceConnection connection, int flags) {
    String before = System.setProperty(REAL_SERVICES, "true");
    try {
      return super.bindService(service, connection, flags);
    } finally {
      if (before == null) {
        System.clearProperty(REAL_SERVICES);
      } else {
        System.setProperty(REAL_SERVICES, before);
      }
    }
  }
}
