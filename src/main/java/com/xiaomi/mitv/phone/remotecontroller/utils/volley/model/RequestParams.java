package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they are put; toString gives "name=value&name=value".
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void putParams(String name, String value) {
        params.put(name, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
