package com.xiaomi.ai;

/**
 * Carries the family for a voiceprint query request; it stays null until setFamily is called.
 */
public class VoiceprintQueryRequest {

    String family;

    public void setFamily(String family) {
        this.family = family;
    }
}
