/*
 * Click listener bound to one settings activity. Each click, from whichever view it is attached
 * to, calls that activity's connect. The factories only wrap the constructor.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsConnectListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;

   private SettingsConnectListener(SettingsActivityV50 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity) {
      return new SettingsConnectListener(activity);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
      return new SettingsConnectListener(activity);
   }

   @Override
   public void onClick(View view) {
      this.activity.connect();
   }
}
