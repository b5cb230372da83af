package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectFirstOrShowMatch for the bound activity, ignoring
 * the clicked view.
 */
final class SelectFirstOrShowMatchClickListener implements View.OnClickListener {
   private final PruningMatchActivity2 activity;

   private SelectFirstOrShowMatchClickListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity2 activity) {
      return new SelectFirstOrShowMatchClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectFirstOrShowMatch();
   }
}
