/*
 * Carries an error reason code plus exception, cause-exception and message strings. It converts to
 * and from a JSON object whose four keys are the JSON_KEY constants. The two ERROR_REASON
 * constants are the reason codes defined here.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误相关信息封装类
 */
public class ErrorInfo extends ReturnDataModel {

    public static final int ERROR_REASON_METHOD_INVOKE_FAILD = 1000;
    public static final int ERROR_REASON_METHOD_VERTIFY_FAILED = 1001;

    public static final String JSON_KEY_ERROR_RETURN_CAUSE_EXCEPTION = "causeException";
    public static final String JSON_KEY_ERROR_RETURN_EXCEPTION = "exception";
    public static final String JSON_KEY_ERROR_RETURN_MESSAGE = "message";
    public static final String JSON_KEY_ERROR_RETURN_REASON = "reason";

    // mReason 错误 code
    private int mReason;

    private String mCauseException;

    private String mException;

    // mMessage 错误消息描述
    private String mMessage;

    public ErrorInfo(int reason, String exception, String causeException, String message){
        mReason = reason;
        mException = exception;
        mCauseException = causeException;
        mMessage = message;
    }

    /**
     * Reads reason, exception, cause and message in that order. A missing key stops the rest, so
     * later fields stay 0 or null while earlier ones keep their values. json must not be null,
     * since the NullPointerException from the first get is not caught.
     */
    public ErrorInfo(JSONObject json){
        try {
            mReason = json.getInt(JSON_KEY_ERROR_RETURN_REASON);
            mException = json.getString(JSON_KEY_ERROR_RETURN_EXCEPTION);
            mCauseException = json.getString(JSON_KEY_ERROR_RETURN_CAUSE_EXCEPTION);
            mMessage = json.getString(JSON_KEY_ERROR_RETURN_MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCauseException(){
        return mCauseException;
    }

    public String getException(){
        return mException;
    }

    public int getReason(){
        return mReason;
    }

    /**
     * Null strings are omitted from the output, because put with a null value removes the key.
     */
    @Override
    public JSONObject toJSONObject(){
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_ERROR_RETURN_REASON, mReason);
            json.put(JSON_KEY_ERROR_RETURN_EXCEPTION, mException);
            json.put(JSON_KEY_ERROR_RETURN_CAUSE_EXCEPTION, mCauseException);
            json.put(JSON_KEY_ERROR_RETURN_MESSAGE, mMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
