/*
 * Wraps a JSON response of the form {"status": ..., "data": ...} that comes from running a
 * MiHttpRequest, and turns its data field into typed objects with Gson. parseResult runs the
 * request, parses the text and drops any response whose status is not 0. getObject then takes the
 * data either as is or, when is_gzip is set, after base64-decoding and gunzipping it, and hands
 * that string to Gson. Failures are logged or printed and come back as a null result rather than
 * an exception.
 */
package com.xiaomi.mitv.epg.downloader;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MiHttpResult {
    static final String TAG = "MiHttpResult";

    // JSON may look like {'data': 'data','status': 0}
    private JSONObject mJson = null;

    public MiHttpResult(String jsonString) {
        try {
            // If the text is not valid JSON, mJson stays null, so getStatus reports -1 and
            // getRawData returns null.
            mJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void closeQuietly(Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    // The "data" field is gzip-compressed and then base64-encoded
    private String getDecodedData() {
        String raw_data = getRawData();
        String decoded_data = null;
        if (raw_data != null) {
            GZIPInputStream gzip_is = null;
            ByteArrayOutputStream baos = null;
            try {
                // The streams are layered so base64 text becomes decoded bytes and then gunzipped
                // bytes; closing gzip_is in the finally block also closes the streams it wraps.
                ByteArrayInputStream bais = new ByteArrayInputStream(raw_data.getBytes());
                Base64InputStream bais_base64 = new Base64InputStream(bais, Base64.DEFAULT);
                gzip_is = new GZIPInputStream(bais_base64);
                byte[] buffer = new byte[1024];
                int offset;
                baos = new ByteArrayOutputStream();
                // read returns how many bytes it filled, so only that many are copied; -1 marks
                // the end of the decompressed data.
                while ((offset = gzip_is.read(buffer, 0, 1024)) != -1) {
                    baos.write(buffer, 0, offset);
                }
                baos.flush();
                decoded_data = baos.toString();
            } catch (Exception e) {
                // Any decode error, such as data that is not valid base64 or not gzip, leaves the
                // result null.
                e.printStackTrace();
            } finally {
                closeQuietly(gzip_is);
                closeQuietly(baos);
            }
        }
        return decoded_data;
    }

    public static <T> T getObject(MiHttpRequest request, Class<T> clazz, boolean is_gzip) {
        T obj = null;
        MiHttpResult result = parseResult(request);
        if (null != result) {
            try {
                Gson gson = new Gson();
                String data = result.getData(is_gzip);
                obj = gson.fromJson(data, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static <T> T getObject(MiHttpRequest request, Type t, boolean is_gzip) {
        T obj = null;
        MiHttpResult result = parseResult(request);
        if (null != result) {
            try {
                GsonBuilder gson_builder = new GsonBuilder();
                // Unlike the Class overload, this one parses Date fields in the yyyy-MM-dd form.
                gson_builder.setDateFormat("yyyy-MM-dd");
                Gson gson = gson_builder.create();
                String data = result.getData(is_gzip);
                obj = gson.fromJson(data, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static MiHttpResult parseResult(MiHttpRequest request) {
        MiHttpResult ret = null;
        String json_str = request.run();
        if (null != json_str) {
            ret = new MiHttpResult(json_str);
            // A status of -1 means the body was not valid JSON or had no status field, and it is
            // rejected like any other non-zero code.
            int status = ret.getStatus();
            if (status != 0) {
                Log.w(TAG, "wrong status code " + status);
                ret = null;
            }
        } else {
            Log.w(TAG, "no response");
        }
        return ret;
    }

    public String getData(boolean is_gzip) {
        if (is_gzip) {
            return getDecodedData();
        }
        return getRawData();
    }

    public String getRawData() {
        return mJson != null ? mJson.optString("data") : null;
    }

    public int getStatus() {
        return mJson != null ? mJson.optInt("status", -1) : -1;
    }
}
