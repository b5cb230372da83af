/*
 * Caches objects as JSON files in the app cache directory. A shared-preferences file keeps three
 * entries for each name: the file path under the name itself, the class name under name_class and
 * the expiry time in milliseconds under name_exp. saveCachedObject writes a new file before it
 * updates those entries and deletes the file they replaced. getCachedObject reads the entries back
 * and deserializes the file with Gson, while getCachedObjectStatus reports HIT, EXPIRED or NONE
 * without reading the file.
 */
package com.xiaomi.mitv.epg.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Type;

public class MiObjectCache {
    static final String TAG = "MiObjectCache";

    public static final int HIT = 0;
    public static final int EXPIRED = 1;
    public static final int NONE = 2;

    Context mContext;
    SharedPreferences mSp;

    public MiObjectCache(Context context) {
        mContext = context;
        mSp = mContext.getSharedPreferences("object_cache", 0);
    }

    public void clearAll() {
        mSp.edit().clear().apply();
        // The filter matches the obj*.json names that createTempFile produces in saveCachedObject.
        File[] files = mContext.getCacheDir().listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("obj") && name.endsWith("json");
            }
        });
        for (File f : files) {
            f.delete();
        }
    }

    public void clearCachedObject(String name) {
        if (!TextUtils.isEmpty(name)) {
            String cache_path = mSp.getString(name, null);
            // commit writes the three removals synchronously, before the cache file itself is
            // deleted.
            mSp.edit().remove(name).remove(name + "_class").remove(name + "_exp").commit();
            if (!TextUtils.isEmpty(cache_path)) {
                new File(cache_path).delete();
            }
        }
    }

    public Object getCachedObject(String name) {
        return getCachedObject(name, null, true);
    }

    public Object getCachedObject(String name, Type type, boolean check_expire) {
        String cache_path = null, cache_class = null;
        long cache_expire = 0;
        cache_path = mSp.getString(name, null);
        cache_class = mSp.getString(name + "_class", null);
        cache_expire = mSp.getLong(name + "_exp", 0);
        Object ret = null;

        // An entry needs both a path and a class; when check_expire is false, an expired entry is
        // still read and returned.
        if (!TextUtils.isEmpty(cache_path) && !TextUtils.isEmpty(cache_class)
                && (!check_expire || System.currentTimeMillis() <= cache_expire)) {
            try {
                String obj_str = FileUtils.getStringFromFile(cache_path);
                Gson gson = new Gson();
                // A Type from the caller is needed for generic types such as lists, because the
                // stored class name carries no type arguments.
                if (type != null) {
                    ret = gson.fromJson(obj_str, type);
                } else {
                    ret = gson.fromJson(obj_str, Class.forName(cache_class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int getCachedObjectStatus(String name) {
        String cache_path = null, cache_class = null;
        long cache_expire = 0;
        cache_path = mSp.getString(name, null);
        cache_class = mSp.getString(name + "_class", null);
        cache_expire = mSp.getLong(name + "_exp", 0);

        if (!TextUtils.isEmpty(cache_path) && !TextUtils.isEmpty(cache_class)) {
            // Expiry is inclusive: at exactly the stored millisecond the entry still counts as
            // HIT, which matches the <= test in getCachedObject.
            return System.currentTimeMillis() > cache_expire ? EXPIRED : HIT;
        }
        return NONE;
    }

    public boolean saveCachedObject(String name, Object cache_object, long expire_minutes) {
        if (TextUtils.isEmpty(name) || cache_object == null) {
            return false;
        }
        String cache_path = null, cache_class = null;

        Gson gson = new Gson();
        String obj_str = gson.toJson(cache_object);
        Class<?> cls = cache_object.getClass();
        File f = null;
        try {
            f = File.createTempFile("obj", ".json", mContext.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileUtils.setStringToFile(f.getPath(), obj_str);
        cache_path = f.getPath();
        cache_class = cls.getName();

        // For example, expire_minutes of 30 gives the current time plus 1,800,000 ms.
        long cache_expire = System.currentTimeMillis() + expire_minutes * 60 * 1000;
        String old_path = mSp.getString(name, null);
        mSp.edit().putString(name, cache_path).putString(name + "_class", cache_class)
                .putLong(name + "_exp", cache_expire).apply();
        // The entries are switched to the new file before the previous file is deleted, and the
        // check stops a file from being deleted while it is still in use.
        if (!TextUtils.isEmpty(old_path) && !old_path.equals(cache_path)) {
            new File(old_path).delete();
        }
        return true;
    }
}
