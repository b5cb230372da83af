/*
 * Forwards long presses on the voice button to VoiceControlDialog.showLongPressTip, which always
 * returns true, so every long press is reported as consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.view.View;

final class VoiceLongClickListener implements View.OnLongClickListener {
   private final VoiceControlDialog owner;
   
   private VoiceLongClickListener(VoiceControlDialog dialog) {
      owner = dialog;
   }
   
   public static View.OnLongClickListener create(VoiceControlDialog dialog) {
      return new VoiceLongClickListener(dialog);
   }
   
   @Override // android.view.View.OnLongClickListener
   public final boolean onLongClick(View view) {
      return owner.showLongPressTip();
   }
}
