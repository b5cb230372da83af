/*
 * Click listener that, on any click, calls shareController on the captured settings activity.
 * Despite the class name, it does not call finish. The clicked view is not used.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsFinishListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsFinishListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsFinishListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsFinishListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.shareController();
   }
}
