package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectRoot for the bound activity; the clicked view is not used.
 */
final class SelectRootClickListener implements View.OnClickListener {
   private final PruningMatchActivity activity;

   private SelectRootClickListener(PruningMatchActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity activity) {
      return new SelectRootClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectRoot();
   }
}
