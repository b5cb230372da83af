package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

/**
 * Passes every click to send3 for the bound activity; the clicked view is not used.
 */
final class TVRCTestClickListener2 implements View.OnClickListener {
   private final TVRCTestActivity activity;

   private TVRCTestClickListener2(TVRCTestActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(TVRCTestActivity activity) {
      return new TVRCTestClickListener2(activity);
   }

   @Override
   public void onClick(View v) {
      this.activity.send3();
   }
}
