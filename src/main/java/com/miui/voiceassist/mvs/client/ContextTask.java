/*
 * Fetches the context JSON from the callback on the trigger thread and wakes the getContext caller
 * waiting on the holder.
 */
package com.miui.voiceassist.mvs.client;

class ContextTask implements Runnable {
    final MvsClientImpl client;
    final ContextHolder holder;

    ContextTask(MvsClientImpl client, ContextHolder holder) {
        this.client = client;
        this.holder = holder;
    }

    public void run() {
        if (client.callback != null) {
            holder.json = client.callback.onGetContext();
        }
        // The notify is sent even without a callback, so a waiting getContext can wake early with
        // json still null.
        synchronized (holder) {
            holder.notify();
        }
    }
}
