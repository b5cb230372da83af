/*
 * Helpers for app-private storage and display text: a preferences handle under one fixed name,
 * whole-file text read and write in the app's files directory, JSON loading from assets, and
 * formatting of seconds and of elapsed time. The file and asset helpers catch every exception and
 * print it. They then return null or do nothing, so callers must treat null as missing or
 * unreadable.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public final class StorageUtils {
    private static final String PREFS_NAME = "MiTVAssistant";
    public static final String searchNewFunctionKey = "search_new_function";
    public static final String support3rdVideoKey = "support_3rd_video";
    /**
     * A year is taken as 12 × 31 days and a month as 31 days, so an elapsed time of 365 days reads
     * as 11 months.
     */
    private static final long ONE_YEAR_MILLIS = 12 * 31 * 24 * 3600 * 1000L;
    private static final long ONE_MONTH_MILLIS = 31 * 24 * 3600 * 1000L;
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000L;
    private static final long ONE_HOUR_MILLIS = 3600 * 1000L;
    private static final long ONE_MINUTE_MILLIS = 60 * 1000L;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * For example, 3725 seconds gives "01:02:05"; hours are not wrapped at 24, so 90000 seconds
     * gives "25:00:00".
     */
    private static String formatDuration(int totalSeconds) {
        int h;
        int m;
        int s;
        h = totalSeconds / 3600;
        m = (totalSeconds % 3600) / 60;
        s = totalSeconds % 60;

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Tries units from largest to smallest and returns the first one the elapsed time strictly
     * exceeds, with a truncated count; for example, 90 minutes gives 1 hour. A lastTime in the
     * future gives a negative difference and falls through to the just-now text.
     */
    private static String formatTimeAgo(Date lastTime) {
        Date now = new Date();
        long t = now.getTime() - lastTime.getTime();

        if (t > ONE_YEAR_MILLIS) {
            return t / ONE_YEAR_MILLIS + "年前";
        }

        if (t > ONE_MONTH_MILLIS) {
            return t / ONE_MONTH_MILLIS + "个月前";
        }

        if (t > ONE_DAY_MILLIS) {
            return t / ONE_DAY_MILLIS + "天前";
        }

        if (t > ONE_HOUR_MILLIS) {
            return t / ONE_HOUR_MILLIS + "个小时前";
        }

        if (t > ONE_MINUTE_MILLIS) {
            return t / ONE_MINUTE_MILLIS + "分钟前";
        }

        // An elapsed time of exactly 60000 ms matches neither branch and yields an empty string.
        if (t < ONE_MINUTE_MILLIS) {
            return "刚刚";
        } else {
            return "";
        }
    }

    public static String readFile(Context context, String filename) {
        String content = null;

        try {
            // Checking existence first lets a missing file return null without going through the
            // exception path.
            File f = context.getFileStreamPath(filename);
            if (!f.exists()) {
                return null;
            }
            FileInputStream inputStream = context.openFileInput(filename);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine strips line breaks and they are not put back, so a multi-line file comes
            // back as one joined string.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            content = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    private static void writeFile(Context context, String filename,
            String content) {
        try {
            // MODE_PRIVATE replaces any existing file, and getBytes encodes with the platform
            // default charset.
            FileOutputStream outputStream = context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject loadJsonFromAssets(Context context, String fileName) {
        JSONObject jsonObject;
        jsonObject = null;
        
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            // Sizes the buffer from available() and reads once, then parses the bytes as UTF-8
            // JSON; any read or parse failure returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            jsonObject = new JSONObject(EncodingUtils.getString(buffer, "UTF-8"));
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
