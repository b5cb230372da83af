/*
 * Runs on the trigger thread and notifies the holder, waking the queryResult caller if it is
 * already waiting on it.
 */
package com.miui.voiceassist.mvs.client;

class ResultNotifyTask implements Runnable {
    final MvsClientImpl client;
    final ResultHolder holder;

    ResultNotifyTask(MvsClientImpl client, ResultHolder holder) {
        this.client = client;
        this.holder = holder;
    }

    public void run() {
        MvsClientManager.MvsCallback callback = client.callback;
        synchronized (holder) {
            holder.notify();
        }
    }
}
