package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part of the binds that the app's activities make (registered in robolectric.properties): a bind of one of
 * the app's own manifest services through an activity, such as the TV screens' bind of AirkanService
 * (MilinkActivity.onCreate), gets the service itself, as TestXMRCApplication has it for the application's binds, where
 * Robolectric would hand a null binder. Robolectric gives the application, the activities and the services one context
 * (the application's ContextImpl), so the activity's binds are handed to the application, whose bind of that same context
 * gets the real service; a binder that a test set for the intent stays in force, and the services' binds, which go to
 * that context directly, stay as Robolectric makes them. (Robolectric's own contexts for activities,
 * "robolectric.createActivityContexts", would give each activity its own system services, such as AccountManager and
 * AlarmManager, apart from the ones that the tests set up.)
 */
@Implements(Activity.class)
public class ShadowAppActivity extends ShadowActivity {
  @Override
  public void callAttach(Intent intent, Bundle options, Object lastNonConfigurationInstances, Configuration config) {
    super.callAttach(intent, options, lastNonConfigurationInstances, config);
    Activity activity = realActivity;
    ReflectionHelpers.setField(ContextWrapper.class, activity, "mBase", new ContextWrapper(activity.getBaseContext()) {
      @Override
      public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return activity.getApplication().bindService(service, connection, flags);
      }
    });
  }
}
