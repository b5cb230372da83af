/*
 * Holds a single assistant display state code (AISTATE_SHOWING, AISTATE_GONE or AISTATE_UNKNOWN)
 * and converts it to and from a JSON object under the key "aiState".
 */
package com.miui.voiceassist.mvs.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsAiState {
    public static final int AISTATE_UNKNOWN = -1;
    public static final int AISTATE_SHOWING = 1;
    public static final int AISTATE_GONE = 2;

    private static final String TAG = "MvsAiState";
    final int aiState;

    public MvsAiState(int aiState) {
        this.aiState = aiState;
    }

    public MvsAiState(JSONObject jAiState) {
        // Stays at -1, AISTATE_UNKNOWN, when the key is missing or is not an int; the failure is
        // only logged and never thrown.
        int aiState = -1;
        try {
            aiState = jAiState.getInt("aiState");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        this.aiState = aiState;
    }

    public int getAiState() {
        return aiState;
    }

    public JSONObject toJson() {
        JSONObject jAIState = new JSONObject();

        try {
            jAIState.put("aiState", aiState);
        } catch (JSONException jsonExp) {
            Log.e(TAG, jsonExp.toString(), jsonExp);
        }
        return jAIState;
    }
}
