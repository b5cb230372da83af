/*
 * Callbacks for text-to-speech transfer and playback events, and for errors.
 */
package com.xiaomi.ai;

public interface TtsListener {
    void onPlayStart();

    void onTtsTransStart();

    void onTtsTransEnd(boolean isSuccess);

    void onPlayFinish();

    void onError(SpeechError error);
}
