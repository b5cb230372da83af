package com.xiaomi.mitv.socialtv.common.net;

import org.json.JSONObject;

/**
 * The outcome of one signed request: a result code (code, resultCode) and the server's JSON answer (json, data,
 * response; null when none came).
 */
public final class HttpResult {

    public enum ResultCode {
        OK,
        TOKEN_ERROR,
        URL_ERROR,
        NETWORK_ERROR,
        SERVER_ERROR,
        RESULT_ERROR
    }

    public final ResultCode code;
    public final ResultCode resultCode;
    public final JSONObject json;
    public final JSONObject data;
    public final JSONObject response;

    public HttpResult(ResultCode code) {
        this(code, null);
    }

    public HttpResult(ResultCode code, JSONObject json) {
        this.code = code;
        this.resultCode = code;
        this.json = json;
        this.data = json;
        this.response = json;
    }

    public ResultCode getResultCode() {
        return code;
    }

    public JSONObject getData() {
        return json;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", json=" + json + "}";
    }
}
