package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * JSON lists cached as files in the app's cache folder, one file a key; read-only copies may ship in the assets
 * as <folder>/<key>[_<id>].
 */
public final class FileCacheUtil {
    private static final String FOLDER = "json_cache";
    private static FileCacheUtil instance;
    private static Context appContext;

    private FileCacheUtil(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized FileCacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FileCacheUtil(context);
        }
        return instance;
    }

    private static File dir() {
        File dir = new File(appContext.getCacheDir(), FOLDER);
        dir.mkdirs();
        return dir;
    }

    public static synchronized void writeToFile(String content, String key) {
        if (appContext == null || content == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir(), key))) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(String content, String key) {
        writeToFile(content, key);
    }

    /** Null when nothing is stored under the key or the file holds no JSON object. */
    public static synchronized JSONObject load(String key) {
        if (appContext == null) {
            return null;
        }
        File file = new File(dir(), key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new JSONObject(read(in));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject loadAsset(String folder, String key, String id) {
        if (appContext == null) {
            return null;
        }
        String name = folder + "/" + key + (id == null || id.length() == 0 ? "" : "_" + id);
        try (InputStream in = appContext.getAssets().open(name)) {
            return new JSONObject(read(in));
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void clear() {
        if (appContext == null) {
            return;
        }
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
