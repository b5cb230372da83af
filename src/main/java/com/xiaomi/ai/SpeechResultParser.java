/*
 * Has one entry point for each kind of response JSON: ASR, NLP, and voiceprint delete, query,
 * recognize and register. Each is typed to return a SpeechResult and is declared to throw
 * JSONException.
 */
package com.xiaomi.ai;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechResultParser {
    public SpeechResult getAsrResult(JSONObject obj) throws JSONException {
        return null;
    }

    public SpeechResult getNlpResult(JSONObject obj) throws JSONException {
        return null;
    }

    public SpeechResult getVoiceDelResult(JSONObject obj) throws JSONException {
        return null;
    }

    public SpeechResult getVoiceQryResult(JSONObject obj) throws JSONException {
        return null;
    }

    public SpeechResult getVoiceRecResult(JSONObject obj) throws JSONException {
        return null;
    }

    public SpeechResult getVoiceRegResult(JSONObject obj) throws JSONException {
        return null;
    }

}
