/*
 * Click listener that calls report on the settings activity given at creation. It ignores which
 * view was clicked and builds a new instance per factory call.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsReportListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsReportListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsReportListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsReportListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.report();
   }
}
