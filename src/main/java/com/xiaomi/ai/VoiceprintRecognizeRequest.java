/*
 * Settings for a voiceprint recognition request: query texts added in call order to a JSON array,
 * a family id, a user id and a data input mode.
 */
package com.xiaomi.ai;

import org.json.JSONArray;

public class VoiceprintRecognizeRequest {


    public enum DataInputMode {
        DATA_INPUT_MODE_RECORDER,
        DATA_INPUT_MODE_BUFFER
    }


    JSONArray queries = new JSONArray();

    String family;

    String id;

    /**
     * Null until setDataInputMode is called.
     */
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

        id = userId;
    }
}
