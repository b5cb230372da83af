/*
 * Reacts to audio path broadcasts by posting work through SensySDK: a headset plug action is
 * reported to IRManager as a dongle event, and every broadcast received makes IRManager run
 * checkIRDevice.
 */
package co.ralderia.sensy.infrared.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.IRManager;

public class DonglePluggedInReceiver extends BroadcastReceiver {
  private static Logger LOGGER = new Logger(DonglePluggedInReceiver.class.getName());

  @Override
  public void onReceive(Context context, final Intent intent) {
    LOGGER.info("CHX Audio path changing." + intent.getAction());
    SensySDK.post(new Runnable() {
      @Override
      public void run() {
        String action = intent.getAction();
        if (action != null && (action.equals("android.intent.action.HEADSET_PLUG") || action.equals(Intent.ACTION_HEADSET_PLUG))) {
          IRManager.getInstance().onDongleEvent();
        }
        IRManager.getInstance().checkIRDevice();
      }
    });
  }
}
