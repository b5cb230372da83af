/*
 * Wraps VoiceHandler.showIrTipsDelayed in a Runnable, which the handler posts to itself two
 * seconds after each answer message.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

final class ShowIrTipsRunnable implements Runnable {
   private final VoiceHandler handler;
   
   private ShowIrTipsRunnable(VoiceHandler handler) {
      this.handler = handler;
   }
   
   public static Runnable create(VoiceHandler handler) {
      return new ShowIrTipsRunnable(handler);
   }
   
   @Override // java.lang.Runnable
   public final void run() {
      handler.showIrTipsDelayed();
   }
}
