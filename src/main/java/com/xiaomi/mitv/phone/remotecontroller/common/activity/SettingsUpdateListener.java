/*
 * Click listener that calls update on the settings activity captured at creation. It ignores the
 * clicked view, and both factories build a new instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsUpdateListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsUpdateListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsUpdateListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsUpdateListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.update();
   }
}
