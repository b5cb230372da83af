/*
 * Mutable settings for one text-to-speech request: the text, timeout, speed, tone, volume and a
 * vendor string. The setters are public, but the vendor string is read only through a
 * package-private getter.
 */
package com.xiaomi.ai;

public class TtsRequest {
    /**
     * The int settings default to 0 when never set.
     */
    int timeout;

    String textToSpeak;

    int ttsSpeed;

    int ttsTone;

    int ttsVolume;

    String vendorStr;


     String getVendorStr() {
        return vendorStr;
    }

    public String getTextToSpeak() {
        return textToSpeak;
    }

    public void setTextToSpeak(String textToSpeak) {
        this.textToSpeak = textToSpeak;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTtsSpeed(int ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
    }

    public void setTtsTone(int ttsTone) {
        this.ttsTone = ttsTone;
    }

    public void setTtsVolume(int ttsVolume) {
        this.ttsVolume = ttsVolume;
    }
}
