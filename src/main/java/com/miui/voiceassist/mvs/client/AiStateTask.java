/*
 * Runnable posted to the client's trigger thread that hands an AI state change to the current
 * callback, and does nothing when no callback is set.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.MvsAiState;

class AiStateTask implements Runnable {
    final MvsClientImpl client;
    final MvsAiState state;

    AiStateTask(MvsClientImpl client, MvsAiState state) {
        this.client = client;
        this.state = state;
    }

    public void run() {
        if (client.callback != null) {
            client.callback.onAiStateChange(state);
        }
    }
}
