package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to send3 for the bound activity; the clicked view is not used.
 */
final class Digit3ClickListener implements View.OnClickListener {
   private final TVRCTestActivity activity;

   private Digit3ClickListener(TVRCTestActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(TVRCTestActivity activity) {
      return new Digit3ClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.send3();
   }
}
