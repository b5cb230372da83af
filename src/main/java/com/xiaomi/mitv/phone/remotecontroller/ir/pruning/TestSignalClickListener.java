package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to sendTestSignal for the bound activity, ignoring the
 * clicked view.
 */
final class TestSignalClickListener implements View.OnClickListener {
   private final PruningMatchActivity2 activity;

   private TestSignalClickListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity2 activity) {
      return new TestSignalClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.sendTestSignal();
   }
}
