/*
 * Slot and monitor shared by queryResult and ResultNotifyTask for a result coming back from the
 * trigger thread.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.MvsResult;

class ResultHolder {
    MvsResult result;
    final MvsClientImpl client;

    ResultHolder(MvsClientImpl client) {
        this.client = client;
    }
}
