package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectNext for the bound activity; the clicked view is not used.
 */
final class SelectNextClickListener implements View.OnClickListener {
   private final PruningMatchActivity activity;

   private SelectNextClickListener(PruningMatchActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity activity) {
      return new SelectNextClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectNext();
   }
}
