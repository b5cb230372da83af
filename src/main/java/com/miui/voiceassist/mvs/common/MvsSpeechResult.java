/*
 * Flat copy of a speech recognition and understanding result: the query, answer texts, intention,
 * session and request ids, domain, action, texts to speak and display, a directive, an
 * open-microphone flag and an unknown-domain-action code. One constructor copies the values out of
 * a SpeechResult, and the other reads them back from the JSON object that toJson produces, so the
 * JSON key set is the contract between the two. All fields are final and set once in a
 * constructor.
 */
package com.miui.voiceassist.mvs.common;

import android.util.Log;

import com.xiaomi.ai.SpeechResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsSpeechResult  {
    private static final String TAG = "MvsSpeechResult";
    final String query;
    final String answerText;
    final String answer;
    final String intention;
    final String sessionId;
    final String requestId;
    final String response;
    final String content;
    final String domain;
    final String action;
    final String toSpeak;
    final String toDisplay;
    final String directive;
    final boolean openMic;
    final int unknownDomainAction;

    public MvsSpeechResult(SpeechResult speechResult) {
        // Every string getter of SpeechResult passes through normalizeString, so fields built here
        // are never null and toJson writes every key.
        answerText = normalizeString(speechResult.getAnswerText());
        query = normalizeString(speechResult.getQuery());
        intention = normalizeString(speechResult.getIntention());
        content = normalizeString(speechResult.getContent());
        requestId = normalizeString(speechResult.getRequestId());
        sessionId = normalizeString(speechResult.getSessionId());
        domain = normalizeString(speechResult.getDomain());
        action = normalizeString(speechResult.getAction());
        response = normalizeString(speechResult.getResponse());
        answer = normalizeString(speechResult.getAnswer());
        toSpeak = normalizeString(speechResult.getToSpeak());
        toDisplay = normalizeString(speechResult.getToDisplay());
        openMic = speechResult.isOpenMic();
        directive = normalizeString(speechResult.getDirective());
        unknownDomainAction = speechResult.getUnknownDomainAction();
    }

    /**
     * Unlike the other constructor, this one is strict: getString, getBoolean and getInt throw
     * JSONException for any missing key, so a partial object fails as a whole instead of yielding
     * defaults. Values of other JSON types are coerced where org.json allows, for example the
     * string "true" for openMic or "3" for unknownDomainAction.
     */
    public MvsSpeechResult(JSONObject jSpeechResult) throws JSONException {
        answerText = jSpeechResult.getString("answerText");
        query = jSpeechResult.getString("query");
        intention = jSpeechResult.getString("intention");
        content = jSpeechResult.getString("content");
        requestId = jSpeechResult.getString("requestId");
        sessionId = jSpeechResult.getString("sessionId");
        domain = jSpeechResult.getString("domain");
        action = jSpeechResult.getString("action");
        response = jSpeechResult.getString("response");
        answer = jSpeechResult.getString("answer");
        toSpeak = jSpeechResult.getString("toSpeak");
        toDisplay = jSpeechResult.getString("toDisplay");
        openMic = jSpeechResult.getBoolean("openMic");
        directive = jSpeechResult.getString("directive");
        unknownDomainAction = jSpeechResult.getInt("unknownDomainAction");
    }

    /**
     * Maps a null from SpeechResult to an empty string so the JSON form always has a string value
     * under that key.
     */
    private String normalizeString(String source) {
        return source == null?"":source;
    }

    public String getAction() {
        return action;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getContent() {
        return content;
    }

    public String getDirective() {
        return directive;
    }

    public String getDomain() {
        return domain;
    }

    public String getIntention() {
        return intention;
    }

    public String getQuery() {
        return query;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getResponse() {
        return response;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToDisplay() {
        return toDisplay;
    }

    public String getToSpeak() {
        return toSpeak;
    }

    public int getUnknownDomainAction() {
        return unknownDomainAction;
    }

    public boolean isOpenMic() {
        return openMic;
    }

    /**
     * Writes all fifteen fields under the same keys the JSON constructor reads, so feeding this
     * output back into that constructor rebuilds the same values.
     */
    public JSONObject toJson() {
        JSONObject jSpeechResult = new JSONObject();

        try {
            jSpeechResult.put("query", getQuery());
            jSpeechResult.put("answerText", getAnswerText());
            jSpeechResult.put("answer", getAnswer());
            jSpeechResult.put("intention", getIntention());
            jSpeechResult.put("sessionId", getSessionId());
            jSpeechResult.put("requestId", getRequestId());
            jSpeechResult.put("response", getResponse());
            jSpeechResult.put("content", getContent());
            jSpeechResult.put("domain", getDomain());
            jSpeechResult.put("action", getAction());
            jSpeechResult.put("toSpeak", getToSpeak());
            jSpeechResult.put("toDisplay", getToDisplay());
            jSpeechResult.put("directive", getDirective());
            jSpeechResult.put("openMic", isOpenMic());
            jSpeechResult.put("unknownDomainAction", getUnknownDomainAction());
        } catch (JSONException jsonExp) {
            Log.e(TAG, jsonExp.toString(), jsonExp);
        }
        return jSpeechResult;
    }
}
