package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to sendCurrentCode for the bound activity; the clicked view is not used.
 */
final class SendCurrentCodeClickListener implements View.OnClickListener {
   private final PruningMatchActivity activity;

   private SendCurrentCodeClickListener(PruningMatchActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity activity) {
      return new SendCurrentCodeClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.sendCurrentCode();
   }
}
