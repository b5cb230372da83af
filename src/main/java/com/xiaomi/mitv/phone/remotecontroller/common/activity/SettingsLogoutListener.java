/*
 * Click listener that logs out through the settings activity given at creation. The clicked view
 * is ignored, and both factories return a new instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsLogoutListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsLogoutListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsLogoutListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsLogoutListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.logout();
   }
}
