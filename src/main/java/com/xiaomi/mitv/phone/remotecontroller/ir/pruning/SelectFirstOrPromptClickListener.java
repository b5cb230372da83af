package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to selectFirstOrPrompt for the bound activity; the clicked view is not used.
 */
final class SelectFirstOrPromptClickListener implements View.OnClickListener {
   private final PruningMatchActivity activity;

   private SelectFirstOrPromptClickListener(PruningMatchActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(PruningMatchActivity activity) {
      return new SelectFirstOrPromptClickListener(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.selectFirstOrPrompt();
   }
}
