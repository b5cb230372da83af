/*
 * Applies the dialog's view changes for the messages it sends itself: 2001 starts the waves, 2002
 * and 2003 show recognized text, 2004 shows an answer and schedules the IR tips, 2005 shows an
 * error. It reads and writes the dialog's package-private fields directly, including the shared
 * speaking flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

  final class VoiceHandler extends Handler {
      final VoiceControlDialog dialog;
      
      VoiceHandler(VoiceControlDialog dialog) {
         this.dialog = dialog;
      }
      
      /**
       * Shows the IR tips with an 800 ms fade-in only when no new session is running and the tips
       * list is hidden, so the tips never cover either one.
       */
      void showIrTipsDelayed() {
         if (!dialog.speaking && dialog.voiceTipsView.getVisibility() != View.VISIBLE) {
            dialog.irControlTips.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(800L);
            dialog.irControlTips.startAnimation(animation);
         }
      }
      
      @Override
      public final void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 2001:
               dialog.startWaves();
               return;
            case 2002:
               dialog.hideWaves();
               dialog.speaking = false;
               // This check runs before the trailing block makes resultText visible, so a
               // session's first result, with resultText still hidden, only deselects the button;
               // a result arriving while text is already shown plays the success animation
               // instead.
               if (dialog.resultText.getVisibility() == View.VISIBLE) {
                  dialog.animateFirstWave();
                  dialog.showSuccessView();
                  break;
               }
               dialog.voiceButton.setSelected(false);
               break;
            case 2003:
               break;
            case 2004:
               dialog.scheduleWaveHide();
               dialog.hideTips();
               // dialog.handler is this same handler, so the IR tips appear two seconds later if
               // nothing has started a new session by then.
               dialog.handler.postDelayed(ShowIrTipsRunnable.create(this), 2000L);
               if (msg.obj != null && (msg.obj instanceof String)) {
                  dialog.successGroup.setVisibility(View.VISIBLE);
                  dialog.successText.setText((String) msg.obj);
                  return;
               }
               dialog.successText.setText("");
               return;
            case 2005:
               dialog.speaking = false;
               dialog.voiceButton.setSelected(false);
               dialog.hideWaves();
               dialog.hideTips();
               dialog.stopIrPulse();
               String msgString = "";
               if (msg.obj != null && (msg.obj instanceof String)) {
                  msgString = (String) msg.obj;
               }
               // Any recognized text still on screen decides where the error goes: beside it in
               // the success group with the IR animation hidden, or otherwise alone in failText.
               if (dialog.resultText.getVisibility() == View.VISIBLE && dialog.resultText.getText().length() > 0) {
                  dialog.successGroup.setVisibility(View.VISIBLE);
                  dialog.successText.setText(msgString);
                  dialog.irAnimContainer.setVisibility(View.GONE);
                  return;
               }
               dialog.failText.setVisibility(View.VISIBLE);
               dialog.failText.setText(msgString);
               dialog.resultText.setVisibility(View.INVISIBLE);
               dialog.successGroup.setVisibility(View.INVISIBLE);
               return;
            default:
               return;
         }
         // Final and partial results both show the recognized text
         if (msg.obj != null && (msg.obj instanceof String) && !TextUtils.isEmpty((String) msg.obj)) {
            dialog.resultText.setVisibility(View.VISIBLE);
            dialog.resultText.setText((String) msg.obj);
            dialog.hideTips();
         }
      }
}
