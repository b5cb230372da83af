/*
 * Click listener that, on any click, calls shareController on the captured settings activity, the
 * same call the share and finish listeners make. It does not call a reload method.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsReloadListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsReloadListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsReloadListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsReloadListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.shareController();
   }
}
