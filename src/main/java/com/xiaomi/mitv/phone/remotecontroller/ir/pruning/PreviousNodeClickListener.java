package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectPrevious for the bound activity, ignoring
 * the clicked view.
 */
final class PreviousNodeClickListener implements View.OnClickListener {
   private final PruningMatchActivity2 activity;

   private PreviousNodeClickListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity2 activity) {
      return new PreviousNodeClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectPrevious();
   }
}
