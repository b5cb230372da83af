/*
 * Click listener that calls the settings activity's clear with a context fixed at creation, not
 * one taken from the clicked view.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;
import android.view.View;


final class SettingsClearListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;
   private final Context context;

   private SettingsClearListener(SettingsActivityV50 activity, Context context) {
      this.activity = activity;
      this.context = context;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity, Context context) {
      return new SettingsClearListener(activity, context);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity, Context context) {
      return new SettingsClearListener(activity, context);
   }

   @Override
   public void onClick(View view) {
      // The view argument is never read. Both references live as long as the listener, so the same
      // context is used on every click.
      this.activity.clear(this.context);
   }
}
