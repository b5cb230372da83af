package com.miui.voiceassist.mvs.client;

/**
 * Delivers onReleased, then stops the trigger thread it runs on. Tasks posted after that are
 * dropped because trigger is null.
 */
class ReleasedTask implements Runnable {
    final MvsClientImpl client;

    ReleasedTask(MvsClientImpl client) {
        this.client = client;
    }

    public void run() {
        if (client.callback != null) {
            client.callback.onReleased();
        }
        synchronized (client.triggerLock) {
            if (client.trigger != null) {
                client.trigger.stopThread();
                client.trigger = null;
            }
        }
    }
}
