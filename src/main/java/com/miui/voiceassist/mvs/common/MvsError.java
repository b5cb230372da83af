/*
 * Pairs an error code with its fixed message text and serializes both to JSON as "errCode" and
 * "errStr". The constructor always derives the text from the code, so the two cannot disagree.
 * There is no constructor that reads JSON back.
 */
package com.miui.voiceassist.mvs.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsError {
    public static final int ERRCODE_NONE = 1;
    public static final int ERRCODE_REMOTE = 2;
    public static final int ERRCODE_ILLEGAL_REGISTER = 3;
    public static final int ERRCODE_ILLEGAL_RESULT_REQUEST = 4;
    public static final int ERRCODE_ILLEGAL_MSG_FORMAT = 5;

    public static final String ERRSTR_NONE = "There is no error.";
    public static final String ERRSTR_REMOTE = "Remote error, mvs service may be died";
    public static final String ERRSTR_ILLEGAL_REGISTER = "Illegal register request";
    public static final String ERRSTR_ILLEGAL_RESULT_REQUEST = "Illegal result request";
    public static final String ERRSTR_ILLEGAL_MSG_FORMAT = "Illegal msg format";

    private static final String TAG = "MvsError";
    final int errCode;
    final String errStr;

    public MvsError(int code) {
        errCode = code;
        errStr = codeToStr(code);
    }

    /**
     * Maps each of the five ERRCODE_ values to its ERRSTR_ text; any other code, for example 0 or
     * 6, yields an empty string rather than an exception.
     */
    public static final String codeToStr(int code) {
        switch (code) {
            case ERRCODE_NONE:
                return ERRSTR_NONE;
            case ERRCODE_REMOTE:
                return ERRSTR_REMOTE;
            case ERRCODE_ILLEGAL_REGISTER:
                return ERRSTR_ILLEGAL_REGISTER;
            case ERRCODE_ILLEGAL_RESULT_REQUEST:
                return ERRSTR_ILLEGAL_RESULT_REQUEST;
            case ERRCODE_ILLEGAL_MSG_FORMAT:
                return ERRSTR_ILLEGAL_MSG_FORMAT;
            default:
                return "";
        }
    }

    public JSONObject toJson() {
        JSONObject jError = new JSONObject();

        try {
            jError.put("errCode", errCode);
            jError.put("errStr", errStr);
        } catch (JSONException jsonExp) {
            Log.e(TAG, jsonExp.toString(), jsonExp);
        }
        return jError;
    }
}
