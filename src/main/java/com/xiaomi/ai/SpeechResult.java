/*
 * Holds one speech response: the query, the answer and the text to speak and to display, the
 * domain and intention, the session and request ids, and the voiceprint outcomes. Public getters
 * expose the values. The fields are package-private and have no setters, so only code in
 * com.xiaomi.ai can fill them.
 */
package com.xiaomi.ai;

import java.util.List;

public class SpeechResult {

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

    public String getExtraMessage() {
        return extraMessage;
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

    /**
     * Returns the stored list itself, so any changes the caller makes show up in this result; null
     * when it was never filled.
     */
    public List<String> getVoiceprintQueryUserIds() {
        return voiceUserIds;
    }

    public String getVoiceprintRecognizedUserId() {
        return voiceUserId;
    }

    public boolean isOpenMic() {
        return openMic;
    }

    public boolean isVoiceprintDeleteSuccess() {
        return deleteSuccess;
    }

    /**
     * Reads the regSuccess field, the same one that backs no other getter.
     */
    public boolean isVoiceprintRecognierSuccess() {
        return regSuccess;
    }

    public boolean isVoiceprintRegFinal() {
        return isRegFinal;
    }

    String action;

    String answer;

    String answerText;

    String content;

    String directive;

    String domain;

    String extraMessage;

    String intention;

    String query;

    String requestId;

    String response;

    String sessionId;

    String toDisplay;

    String toSpeak;

    /**
     * Defaults to 0 when never set.
     */
    int unknownDomainAction;

    /**
     * Each boolean below defaults to false when never set.
     */
    boolean regSuccess;

    boolean deleteSuccess;

    List<String> voiceUserIds;

    String voiceUserId;

    boolean openMic;

    boolean isRegFinal;
}
