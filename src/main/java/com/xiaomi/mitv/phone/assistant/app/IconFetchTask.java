/*
 * Fetches icon URLs for the connected TV's installed apps over HTTP on a pool thread and writes
 * any new ones into the stored app list of one device. The device id is checked against the
 * connected one before and after the request, so a reply that arrives after a disconnect or switch
 * is dropped. On the main thread, entries whose icon differs are updated in place and the list is
 * saved once through AppLocalManager.saveAppList.
 */
package com.xiaomi.mitv.phone.assistant.app;

import android.os.AsyncTask;

import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IconFetchTask extends AsyncTask<Void, Void, Map<String, String>> {
    final AppLocalManager manager;
    final String deviceId;

    IconFetchTask(AppLocalManager manager, String deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    @Override
    protected Map<String, String> doInBackground(Void... params) {
        String current = AirkanManager.getInstance().getConnectedDeviceId();
        if (current == null || !current.equals(deviceId)) return null;
        Map<String, String> map = fetchIconMap();
        current = AirkanManager.getInstance().getConnectedDeviceId();
        // The second check covers a change during the network call; returning null makes
        // onPostExecute do nothing.
        if (current == null || !current.equals(deviceId)) return null;
        return map;
    }

    /**
     * Sends a GET to /controller on port 6095 of AssistantConfig's current device with two
     * retries; it returns null on a failed call, a status other than 0, no data object or no
     * AppInfo array.
     */
    private static Map<String, String> fetchIconMap() {
        String deviceId = AssistantConfig.getInstance().getCurrentDeviceId();
        if (deviceId == null) return null;
        HttpRequest request = new HttpRequest.Builder(deviceId, "/controller")
                .method(HttpRequest.Method.GET)
                .schemeAndPort(HttpRequest.Scheme.HTTP, 6095)
                .build();
        request.addParam("action", "getinstalledapp");
        request.addParam("count", 99);
        request.addParam("changeIcon", 1);
        NetExecutor task = new NetExecutor(XMRCApplication.getInstance().getApplicationContext(), request);
        Result<String> result = task.setRetryCount(2).asString().load();
        if (result != null && result.isSuccess() && result.getValue() != null) {
            try {
                JSONObject response = new JSONObject(result.getValue());
                if (response.optInt("status", -1) != 0) {
                    return null;
                }
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return null;
                }
                JSONArray appInfo = data.optJSONArray("AppInfo");
                if (appInfo != null) {
                    Map<String, String> appIconMap = new HashMap<String, String>();
                    for (int i = 0; i < appInfo.length(); i++) {
                        JSONObject o = appInfo.optJSONObject(i);
                        String pkg = o.optString("PackageName");
                        String icon = o.optString("IconURL");
                        if (pkg != null && icon != null) {
                            appIconMap.put(pkg, icon);
                        }
                    }
                    // Maps each PackageName to its IconURL; a later entry for the same package
                    // overwrites an earlier one.
                    return appIconMap;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        super.onPostExecute(result);
        if (result != null) {
            List<AppLocalManager.AppEntry> apps = AppLocalManager.getAppList(deviceId);
            if (apps != null) {
                boolean save = false;
                for (AppLocalManager.AppEntry entry : apps) {
                    // Every stored entry must be a LocalAppInfo; any other AppEntry would throw
                    // ClassCastException here.
                    AppLocalManager.LocalAppInfo app = (AppLocalManager.LocalAppInfo) entry;
                    if (result.containsKey(app.getAppPkgName())) {
                        String icon = result.get(app.getAppPkgName());
                        // Only a missing or changed icon marks the list for saving, so an
                        // identical reply writes nothing.
                        if (app.getAppIcon() == null || !app.getAppIcon().equals(icon)) {
                            app.icon = result.get(app.getAppPkgName());
                            save = true;
                        }
                    }
                }
                if (save) {
                    manager.saveAppList(deviceId, apps);
                }
            }
        }
    }
}
