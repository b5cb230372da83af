/*
 * Click listener that calls restore on the settings activity held since creation. It ignores the
 * clicked view, and create and createCopy both build new instances.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsRestoreListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsRestoreListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsRestoreListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsRestoreListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.restore();
   }
}
