package com.xiaomi.mitv.phone.remotecontroller.utils.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

/**
 * JSON to and from the app's model classes (by their fields), and fastjson trees.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /** The model read from the text; null for empty or malformed text. */
    public static <T> T parseJson(String text, Class<T> cls) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(text, cls);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJsonString(Object object) {
        return object == null ? null : GSON.toJson(object);
    }

    /** The object as a fastjson tree (a JSONObject for a bean or map, a JSONArray for a list). */
    public static Object toJson(Object object) {
        return JSON.parse(toJsonString(object));
    }

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }
}
