package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.AsyncCallbackTrigger;

/**
 * Delivers onReleased to the callback set when it was posted, then stops the trigger thread it
 * runs on unless release has already done so. Tasks posted after that are dropped because trigger
 * is null.
 */
class ReleasedTask implements Runnable {
    final MvsClientImpl client;
    final MvsClientManager.MvsCallback callback;
    final AsyncCallbackTrigger trigger;

    ReleasedTask(MvsClientImpl client) {
        this.client = client;
        callback = client.callback;
        trigger = client.trigger;
    }

    public void run() {
        if (callback != null) {
            callback.onReleased();
        }
        synchronized (client.triggerLock) {
            if (client.trigger != null && client.trigger == trigger) {
                client.trigger.stopThread();
                client.trigger = null;
            }
        }
    }
}
