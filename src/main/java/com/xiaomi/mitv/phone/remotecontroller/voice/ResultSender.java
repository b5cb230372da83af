/*
 * Defers delivery of a speech result: when run, it handles the controller's pending speech result
 * and forwards any non-null outcome to the client manager.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import com.miui.voiceassist.mvs.common.MvsResult;

public final class ResultSender implements Runnable {
    private final VoiceController target;
    private ResultSender(VoiceController service) {
        this.target = service;
    }
    
    public static Runnable create(VoiceController service) {
        return new ResultSender(service);
    }
    
    @Override
    public final void run() {
        VoiceController controller = this.target;
        // The pending result is read when run executes, not when create is called.
        MvsResult result = controller.handleSpeechResult(controller.pendingSpeechResult, true);
        if (result != null)
        	controller.clientManager.sendResult(result);
    }
}
