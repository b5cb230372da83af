package com.miui.voiceassist.mvs.client;

import android.util.Log;

/**
 * Calls onInited after a successful registration; it is skipped when no callback is set.
 */
class InitedTask implements Runnable {
    final MvsClientImpl client;

    InitedTask(MvsClientImpl client) {
        this.client = client;
    }

    public void run() {
        if (client.callback != null) {
            Log.e("jdoe" + "MvsClientImpl", "onInited");
            client.callback.onInited();
        }
    }
}
