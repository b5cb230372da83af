/*
 * Turns TtsPlayer events into engine notifications. Each callback takes the engine's ttsLock and
 * forwards the event only when it came from the player the engine currently holds, so events from
 * a replaced or cleared player are dropped.
 */
package com.xiaomi.ai;

import com.xiaomi.ai.audio.TtsPlayer;

class TtsPlaybackListener implements TtsPlayer.Listener {
    final QueuedPacket engine;


    TtsPlaybackListener(QueuedPacket speechEngine) {
        this.engine = speechEngine;
    }

    @Override
    public void onPlayStart(TtsPlayer packet) {
        synchronized (engine.ttsLock) {
            // The null check is needed because the identity test alone would pass when both the
            // reporting player and the engine's player are null.
            if (packet == engine.ttsPlayer && engine.ttsPlayer != null) {
                engine.notifyTtsPlayStart();
            }
        }
    }

    @Override
    public void onError(TtsPlayer packet, int errorCode, String errorMessage) {
        synchronized (engine.ttsLock) {
            if (packet == engine.ttsPlayer && engine.ttsPlayer != null) {
                SpeechError error = new SpeechError(SpeechEngine.ProcessStage.STAGE_TTS);
                error.errMsg = errorMessage;
                error.errCode = errorCode;
                error.errType = 2;

                engine.notifyTtsError(error);
            }
        }
    }

    @Override
    public void onPlayFinish(TtsPlayer packet) {

        synchronized (engine.ttsLock) {
            if (packet == engine.ttsPlayer && engine.ttsPlayer != null) {
                engine.notifyTtsPlayFinish();
            }
        }
    }

}
