package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Holds only the preferences, not an activity, and passes them to the static clearSavedCodes
 * handler.
 */
final class ClearSavedCodesClickListener implements View.OnClickListener {
   private final SharedPreferences preferences;

   private ClearSavedCodesClickListener(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   public static View.OnClickListener create(SharedPreferences preferences) {
      return new ClearSavedCodesClickListener(preferences);
   }

   @Override
   public void onClick(View v) {
      TVRCTestActivity.clearSavedCodes(this.preferences);
   }
}
