/*
 * Settings for a voiceprint registration request: family id, user id, query texts kept in call
 * order and a data input mode.
 */
package com.xiaomi.ai;

import org.json.JSONArray;

public class VoiceprintRegisterRequest {
    /**
     * This is a separate type from VoiceprintRecognizeRequest.DataInputMode even though the
     * constants match, so a value of one cannot be passed where the other is expected.
     */
    public enum DataInputMode {
        DATA_INPUT_MODE_RECORDER,
        DATA_INPUT_MODE_BUFFER
    }

    String family;

    String userId;

    JSONArray queries = new JSONArray();

    DataInputMode mode;

    public void addQueryText(String queryText) {
        queries.put(queryText);
    }


    public void setDataInputMode(DataInputMode mode) {
        this.mode = mode;
    }

    public void setFamilyId(String familyId) {
        family = familyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
