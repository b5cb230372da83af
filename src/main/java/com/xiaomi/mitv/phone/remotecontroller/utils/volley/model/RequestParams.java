package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they are put; toString gives "name=value&name=value", each value URL-encoded (UTF-8).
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
            try {
                builder.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }
}
