package com.xiaomi.mitv.socialtv.common.utils;

import org.json.JSONArray;
import org.json.JSONException;

/** Conversions between streams, JSON and plain values. */
public final class IOUtil {
    private IOUtil() {
    }

    public static int[] jsonArrayToInts(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Reads the stream to its end as text in the given charset; the stream is left open. */
    public static String inputStream2String(java.io.InputStream in, String charset) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /** The object's members as a map; nested objects and arrays stay JSON values. */
    public static java.util.Map<String, Object> jsonToMap(org.json.JSONObject json) {
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        java.util.Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
