/*
 * Runs on the trigger thread, asks the callback to handle a click, stores the returned result in
 * the holder and wakes the thread waiting in notifyClickEvent.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.card.MvsClickEvent;

class ClickEventTask implements Runnable {
    final MvsClientImpl client;
    final MvsClickEvent event;
    final ClickResultHolder holder;

    ClickEventTask(MvsClientImpl client, ClickResultHolder holder, MvsClickEvent event) {
        this.client = client;
        this.holder = holder;
        this.event = event;
    }

    public void run() {
        if (client.callback != null) {
            // With no callback nothing is notified, so notifyClickEvent gives up after its 1000 ms
            // wait with a null result.
            holder.result = client.callback.onClickEvent(event);
            synchronized (holder) {
                holder.notify();
            }
        }
    }
}
