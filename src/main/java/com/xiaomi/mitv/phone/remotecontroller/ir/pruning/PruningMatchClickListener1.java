package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectRoot for the bound activity; the clicked view is not used.
 */
final class PruningMatchClickListener1 implements View.OnClickListener {
   private final PruningMatchActivity activity;

   private PruningMatchClickListener1(PruningMatchActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity activity) {
      return new PruningMatchClickListener1(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectRoot();
   }
}
