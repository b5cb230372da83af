/*
 * Delivers an error code with a message supplied by the caller to the callback, under callbackLock
 * like ErrorCodeTask, and does nothing when no callback is set.
 */
package com.miui.voiceassist.mvs.client;

class ErrorMessageTask implements Runnable {
    final MvsClientImpl client;
    final int code;
    final String message;

    ErrorMessageTask(MvsClientImpl client, int code, String message) {
        this.client = client;
        this.code = code;
        this.message = message;
    }

    public void run() {
        synchronized (client.callbackLock) {
            if (client.callback != null) {
                client.callback.onError(code, message);
            }
        }
    }
}
