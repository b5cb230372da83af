/*
 * Gathers the user ids for a voiceprint delete request, in call order with duplicates kept,
 * together with a family.
 */
package com.xiaomi.ai;

import org.json.JSONArray;

public class VoiceprintDeleteRequest {
    JSONArray ids = new JSONArray();

    String family;



    public void addUserId(String userId) {

        ids.put(userId);
    }

    public void setFamily(String family) {
        this.family = family;
    }
}
