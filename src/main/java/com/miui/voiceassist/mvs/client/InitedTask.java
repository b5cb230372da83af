/*
 * Tells the callback that registration succeeded; it reads the callback field once into a local,
 * so the null check and the call see the same object.
 */
package com.miui.voiceassist.mvs.client;

import android.util.Log;

class InitedTask implements Runnable {
    final MvsClientImpl client;

    InitedTask(MvsClientImpl client) {
        this.client = client;
    }

    public void run() {
        MvsClientManager.MvsCallback callback = client.callback;
        if (callback != null) {
            Log.e("jdoe" + "MvsClientImpl", "onInited");
            callback.onInited();
        }
    }
}
