/*
 * Wraps a query string and converts it to and from a JSON object under the key "query".
 */
package com.miui.voiceassist.mvs.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsRequest {
    private static final String TAG = "MvsRequest";

    private final String query;

    public MvsRequest(String query) {
        this.query = query;
    }

    public MvsRequest(JSONObject jRequest) {
        // optString yields an empty string when the key is missing, and toJson drops the key when
        // query is null, so a null query comes back as an empty one.
        this.query = jRequest.optString("query");
    }

    public String getQuery() {
        return query;
    }

    public JSONObject toJson() {
        JSONObject jRequest = new JSONObject();

        try {
            jRequest.put("query", query);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return jRequest;
    }
}
