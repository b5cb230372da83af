package com.xiaomi.ai.audio;

/**
 * Stand-in for the speech SDK's speech player. The phone's audio output isn't had here: the
 * player only names the events it reports to its listener.
 */
public class TtsPlayer {
    public interface Listener {
        void onPlayStart(TtsPlayer player);

        void onError(TtsPlayer player, int errorCode, String errorMessage);

        void onPlayFinish(TtsPlayer player);
    }
}
