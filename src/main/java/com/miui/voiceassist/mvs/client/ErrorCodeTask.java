/*
 * Delivers an error code and its text from MvsError.codeToStr to the callback, holding
 * callbackLock so setCallback cannot replace the callback during the call.
 */
package com.miui.voiceassist.mvs.client;

import com.miui.voiceassist.mvs.common.MvsError;

class ErrorCodeTask implements Runnable {
    final MvsClientImpl client;
    final int code;

    ErrorCodeTask(MvsClientImpl client, int code) {
        this.client = client;
        this.code = code;
    }

    public void run() {
        synchronized (client.callbackLock) {
            if (client.callback != null) {
                client.callback.onError(code, MvsError.codeToStr(code));
            }
        }
    }
}
