package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The local IR library: when the code server is slow (fallback) the lists and codes are read from the answers
 * kept in the assets folder "ir_local", under names made of the request's parameters (places in their URL form), in the server's JSON form
 * (the IR code stand-in serves the same files); a lineup request that names no place answers every place's lineups, and set-top boxes
 * are picked by place in mainland China only, as the server answers.
 * "Server only" in the settings locks it off.
 */
public final class LocalDataManager {
    private static final String FOLDER = "ir_local/";
    private static volatile boolean fallback;
    private static volatile boolean locked;
    private static LocalDataManager instance;
    private static Context appContext;

    /** Told when a background job of the library is done. */
    public interface DoneListener {
        void onDone();
    }

    private LocalDataManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized LocalDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDataManager(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static void setFallback(boolean useFallback) {
        fallback = useFallback;
    }

    public static void setLocked(boolean lock) {
        locked = lock;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isEnabled() {
        return fallback && !locked;
    }

    public static boolean shouldUseFallback() {
        return isEnabled();
    }

    public static AsyncTask loadDevices(RemoteDataManager.DataCallback callback) {
        return load("device", callback);
    }

    public static AsyncTask loadBrands(int deviceId, RemoteDataManager.DataCallback callback) {
        return load("brand_list_" + deviceId, callback);
    }

    public static AsyncTask loadDeviceDetail(int deviceId, int brandId, String spId, boolean power,
            RemoteDataManager.DataCallback callback) {
        return load("match_tree_" + deviceId + "_" + brandId, callback);
    }

    public static AsyncTask loadRemoteCode(String vendor, String remoteId, RemoteDataManager.DataCallback callback) {
        return load("code_" + vendor + "_" + remoteId, callback);
    }

    public static AsyncTask loadCities(String province, RemoteDataManager.DataCallback callback) {
        return load("city_" + Uri.encode(province), callback);
    }

    public static AsyncTask loadSpList(String province, String city, RemoteDataManager.DataCallback callback) {
        return load("lineup_" + (province == null && city == null ? "" : Uri.encode(province) + "_" + Uri.encode(city)), callback);
    }

    public static AsyncTask loadLineups(String province, String city, RemoteDataManager.DataCallback callback) {
        return loadSpList(province, city, callback);
    }

    final void closeDb() {
    }

    final void loadCountries() {
    }

    private static AsyncTask load(final String name, final RemoteDataManager.DataCallback callback) {
        return new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                if (appContext == null) {
                    return null;
                }
                try {
                    if (!name.equals("lineup_")) {
                        JSONObject json = read(name + ".json");
                        if (name.equals("device") && !AppConfig.isMainlandChinaRegion()) {
                            JSONArray types = json.getJSONArray("data");
                            for (int i = 0; i < types.length(); i++) {
                                types.getJSONObject(i).remove("select_by_location"); // the places are the mainland's
                            }
                        }
                        return json;
                    }
                    JSONObject all = null;
                    for (String file : appContext.getAssets().list("ir_local")) {
                        if (file.startsWith(name)) {
                            JSONObject place = read(file);
                            if (all == null) {
                                all = place;
                            } else {
                                JSONArray lineups = place.getJSONObject("data").getJSONArray("data");
                                for (int i = 0; i < lineups.length(); i++) {
                                    all.getJSONObject("data").getJSONArray("data").put(lineups.get(i));
                                }
                            }
                        }
                    }
                    return all;
                } catch (Exception e) {
                    return null;
                }
            }

            private JSONObject read(String file) throws Exception {
                try (InputStream in = appContext.getAssets().open(FOLDER + file)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    return new JSONObject(bytes.toString("UTF-8"));
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                if (callback != null) {
                    callback.onData(json != null ? HttpResult.ResultCode.OK : HttpResult.ResultCode.RESULT_ERROR, json);
                }
            }
        }.executeOnExecutor(RemoteDataManager.executor);
    }
}
