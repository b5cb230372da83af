/*
 * Click listener that ignores the clicked view and asks the settings activity captured at creation
 * to back up. Both create and createCopy return a new instance holding that activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsBackupListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsBackupListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsBackupListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsBackupListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.backup();
   }
}
