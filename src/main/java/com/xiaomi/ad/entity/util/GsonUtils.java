package com.xiaomi.ad.entity.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.ad.internal.common.util.MLog;

/** Reads ad entities from JSON: only @Expose fields; malformed JSON gives null (logged under the caller's tag). */
public final class GsonUtils {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static <T> T fromJsonString(Class<T> clazz, String json, String tag) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            MLog.e(tag, "fromJsonString", e);
            return null;
        }
    }
}
