/*
 * Parses text into org.json objects or arrays, returning null instead of throwing on malformed
 * input.
 */
package com.xiaomi.mitv.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * Passes JSON containers through unchanged, parses text starting with an opening brace or
     * bracket, and returns null otherwise; value must not be null because toString is called on
     * it.
     */
    private static Object toJsonValue(Object value) {
        if (value instanceof JSONArray || value instanceof JSONObject) {
            return value;
        }
        String text = value.toString();

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        char firstChar = text.charAt(0);
        if (firstChar == '{') {
            return parseObject(text);
        } else if (firstChar == '[') {
            return parseArray(text);
        }
        return null;
    }

    /**
     * Null input and a JSONException both give null; the exception's stack trace is printed.
     */
    public static JSONObject parseObject(String s) {
        JSONObject jso = null;
        try {
            if (s != null) {
                jso = new JSONObject(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    public static JSONArray parseArray(String s) {
        JSONArray jsa = null;
        try {
            if (s != null) {
                jsa = new JSONArray(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsa;
    }
}
