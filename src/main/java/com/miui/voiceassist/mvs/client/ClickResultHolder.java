/*
 * Shared slot and monitor between notifyClickEvent and ClickEventTask; result stays null until the
 * callback answers.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.MvsResult;

class ClickResultHolder {
    MvsResult result;
    final MvsClientImpl client;

    ClickResultHolder(MvsClientImpl client) {
        this.client = client;
    }
}
