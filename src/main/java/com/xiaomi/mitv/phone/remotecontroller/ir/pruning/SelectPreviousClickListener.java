package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectPrevious for the bound activity; the clicked view is not used.
 */
final class SelectPreviousClickListener implements View.OnClickListener {
   private final PruningMatchActivity activity;

   private SelectPreviousClickListener(PruningMatchActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity activity) {
      return new SelectPreviousClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectPrevious();
   }
}
