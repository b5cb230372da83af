/*
 * Wraps VoiceControlDialog.resetState in a Runnable so scheduleWaveHide can post it to the
 * dialog's handler with a delay.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

final class ResetStateRunnable implements Runnable {
   private final VoiceControlDialog owner;
   
   private ResetStateRunnable(VoiceControlDialog dialog) {
      owner = dialog;
   }
   
   public static Runnable create(VoiceControlDialog dialog) {
      return new ResetStateRunnable(dialog);
   }
   
   @Override // java.lang.Runnable
   public final void run() {
      owner.resetState();
   }
}
