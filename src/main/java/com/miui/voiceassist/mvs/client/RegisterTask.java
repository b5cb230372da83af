/*
 * Runs registerPackage for the given target package on the trigger thread when posted by
 * registerAsync, so the remote registration call does not run on the caller's thread.
 */
package com.miui.voiceassist.mvs.client;

class RegisterTask implements Runnable {
    final MvsClientImpl client;
    final String message;

    RegisterTask(MvsClientImpl client, String message) {
        this.client = client;
        this.message = message;
    }

    public void run() {
        client.registerPackage(message);
    }
}
