/*
 * Runnable that, when run, passes its stored JSON object to the stored callback's
 * processSpeechResult. Speech results can therefore be handled wherever the runnable is executed.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import org.json.JSONObject;

final class IntentionTask implements Runnable {
    private final VoiceCallback callback;
    private final JSONObject object;

    private IntentionTask(VoiceCallback callback, JSONObject object) {
        this.callback = callback;
        this.object = object;
    }

    public static Runnable create(VoiceCallback callback, JSONObject object) {
        return new IntentionTask(callback, object);
    }

    @Override
    public final void run() {
        callback.processSpeechResult(object);
    }
}
