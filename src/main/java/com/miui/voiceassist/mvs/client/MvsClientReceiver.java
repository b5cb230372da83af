/*
 * Receives broadcasts and passes the token from a register broadcast to the shared manager, which
 * starts asynchronous callback registration.
 */
package com.miui.voiceassist.mvs.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MvsClientReceiver extends BroadcastReceiver {
    private static final String TAG = "MvsClientReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if(!MvsClientManager.ACTION_REGISTER_MVS.equals(intent.getAction())) {
            return;
        }
        String token = intent.getStringExtra(MvsClientManager.EXTRA_REGISTER_TOKEN);
        // getInstance builds the shared manager from this receiver's context if none exists yet; a
        // missing token extra arrives here as null.
        MvsClientManager.getInstance(context).registerMvsServiceCallbackAsync(token);
    }
}
