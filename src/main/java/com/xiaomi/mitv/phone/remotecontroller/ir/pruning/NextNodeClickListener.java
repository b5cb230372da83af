package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to moveToNext for the bound activity, ignoring the
 * clicked view.
 */
final class NextNodeClickListener implements View.OnClickListener {
   private final PruningMatchActivity2 activity;

   private NextNodeClickListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity2 activity) {
      return new NextNodeClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.moveToNext();
   }
}
