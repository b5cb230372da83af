/*
 * Holds the outcome of one HttpClientUtil request: a ResultStatus, the response body (set only on
 * OK) and a code. The code is the HTTP response code, one of HttpClientUtil's 6200x error codes,
 * or -1 when none was given. toString renders these three values as a JSON object.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：网络请求结果类
 *
 */
public final class HttpResult {
    private static final String statusKey = "status";
    private static final String dataKey = "data";
    private static final String codeKey = "code";

    public enum ResultStatus {

        /**
         * Each status carries a fixed number from 0 to 6, in declaration order.
         */
        OK(0),
        SERVER_ERROR(1),
        URL_ERROR(2),
        NETWORK_ERROR(3),
        INNER_ERROR(4),
        RESULT_ERROR(5),
        UNKNOWN_ERROR(6);

        private int code;

        private ResultStatus(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }
    }

    ResultStatus status;
    String data;
    int code;

    /**
     * Without a code, the result holds -1, which no HTTP status uses.
     */
    public HttpResult(ResultStatus status) {
        this(status, null, -1);
    }

    public HttpResult(ResultStatus status, int code) {
        this(status, null, code);
    }

    public HttpResult(ResultStatus status, String data, int code) {
        this.status = status;
        this.data = data;
        this.code = code;
    }

    /**
     * 获取网络请求的结果状态
     */
    private ResultStatus getStatus() {
        return this.status;
    }

    /**
     * 获取网络请求返回的数据
     */
    private String getData() {
        return this.data;
    }

    /**
     * 获取网络请求返回的状态码
     */
    private int getCode() {
        return this.code;
    }

    /**
     * 转换为json数据
     */
    private JSONObject toJson() {
        // org.json drops a key whose value is null, so a result with no data serialises with only
        // its status and code entries.
        JSONObject json = new JSONObject();
        try {
            json.put(statusKey, this.status);
            json.put(dataKey, this.data);
            json.put(codeKey, this.code);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
