package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to sendTestSignal for the bound activity, ignoring the
 * clicked view.
 */
final class PruningMatchActivity2ClickListener4 implements View.OnClickListener {
   private final PruningMatchActivity2 activity;

   private PruningMatchActivity2ClickListener4(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity2 activity) {
      return new PruningMatchActivity2ClickListener4(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.sendTestSignal();
   }
}
