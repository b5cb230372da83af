package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

/**
 * A server answer: status 0 means success. Subclasses add their data fields and build derived state in afterParse.
 */
public class BaseResponse {
    public int status;
    public String msg;

    public boolean isSuccess() {
        return status == 0;
    }

    /** Called once the fields are read. */
    public void afterParse() {
    }

    /** The answer read from the JSON text with afterParse run; null for empty or malformed text. */
    public static <T extends BaseResponse> T parseResponse(String text, Class<T> cls) {
        T response = JsonUtils.parseJson(text, cls);
        if (response != null) {
            response.afterParse();
        }
        return response;
    }
}
