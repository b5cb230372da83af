/*
 * Passes a parsed speech result to the callback on the trigger thread, stores the returned
 * MvsResult in the holder and wakes notifySpeechResult; without a callback nothing is notified,
 * and the waiter gives up after 1000 ms.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.MvsSpeechResult;

class SpeechResultTask implements Runnable {
    final MvsClientImpl client;
    final MvsSpeechResult result;
    final SpeechResultHolder holder;

    SpeechResultTask(MvsClientImpl client, SpeechResultHolder holder, MvsSpeechResult result) {
        this.client = client;
        this.holder = holder;
        this.result = result;
    }

    public void run() {
        if (client.callback != null) {
            holder.result = client.callback.onSpeechResult(result);
            synchronized (holder) {
                holder.notify();
            }
        }
    }
}
