/*
 * Slot and monitor through which SpeechResultTask returns the callback's answer for a speech
 * result to notifySpeechResult.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.MvsResult;

class SpeechResultHolder {
    MvsResult result;
    final MvsClientImpl client;

    SpeechResultHolder(MvsClientImpl client) {
        this.client = client;
    }
}
