/*
 * Click listener that asks the settings activity to delete the entries whose ids were given at
 * creation. The same array is passed on every click.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsDeleteListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;
   private final long[] ids;

   private SettingsDeleteListener(SettingsActivityV50 activity, long[] ids) {
      this.activity = activity;
      // The array reference is stored as given, not copied, so changes the caller makes to it
      // before a click are seen by delete.
      this.ids = ids;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity, long[] ids) {
      return new SettingsDeleteListener(activity, ids);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity, long[] ids) {
      return new SettingsDeleteListener(activity, ids);
   }

   @Override
   public void onClick(View view) {
      this.activity.delete(this.ids);
   }
}
