package com.xiaomi.ai;

import com.xiaomi.ai.audio.TtsPlayer;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the speech SDK's speech-output engine: its current player, guarded by ttsLock, and
 * the listener it tells of playback; Worker runs its queued jobs.
 */
class QueuedPacket {
    final Object ttsLock = new Object();
    TtsPlayer ttsPlayer;
    TtsListener ttsListener;

    void notifyTtsPlayStart() {
        if (ttsListener != null) {
            ttsListener.onPlayStart();
        }
    }

    void notifyTtsError(SpeechError error) {
        if (ttsListener != null) {
            ttsListener.onError(error);
        }
    }

    void notifyTtsPlayFinish() {
        if (ttsListener != null) {
            ttsListener.onPlayFinish();
        }
    }

    static class Worker {
        final Queue<Runnable> queue = new ArrayDeque<Runnable>();

        synchronized boolean hasPending() {
            return !queue.isEmpty();
        }

        void processNext() {
            Runnable job;
            synchronized (this) {
                job = queue.poll();
            }
            if (job != null) {
                job.run();
            }
        }
    }
}
