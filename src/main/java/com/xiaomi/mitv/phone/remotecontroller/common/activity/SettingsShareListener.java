package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


/**
 * Calls shareController on the captured activity for every click. The clicked view is ignored, so one
 * instance can be shared between several views.
 */
final class SettingsShareListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsShareListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsShareListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsShareListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.shareController();
   }
}
