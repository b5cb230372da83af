package com.evlerio.phone.remotecontroller.binder;

import android.content.Context;
import android.os.Bundle;

import com.evlerio.airkan.common.AirkanLog;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the cloud binder service, which keeps the TV boxes bound under a binder key. Each task
 * runs on its own thread and answers its callback with a Bundle: "action", "result" (1 when the
 * request went through, else the HTTP status or -1) and "jsonContent" (the body).
 */
public final class CloudBinderClient {
    static String TAG = "CloudBinderClient";
    static String HOST = "https://binder.example";
    public Context context;
    public String appKey = "";
    public String secretKey = "";

    public interface ResultCallback {
        void onResult(Bundle bundle);
    }

    public CloudBinderClient(final Context context) {
        this.context = context;
    }

    public final void createQueryTask(final ResultCallback callback) {
        this.startTask("query", null, callback);
    }

    public final void createBindTask(final BinderInfo binder, final ResultCallback callback, final boolean update) {
        final JSONObject extra = new JSONObject();
        final JSONObject tvData = new JSONObject();
        final JSONObject cellData = new JSONObject();
        try {
            extra.put("DeviceName", binder.deviceName).put("status", binder.status).put("SSID", binder.ssid)
                    .put("RID", binder.rid).put("PlatformID", String.valueOf(binder.platformId)).put("Operator", binder.operator)
                    .put("wol", binder.wol).put("miversion", binder.miVersion).put("activeMac", binder.activeMac)
                    .put("milinkVer", binder.milinkVer).put("VC", binder.versionCode);
            tvData.put("Mac", binder.mac).put("Ip", binder.ip).put("apMac", binder.apMac).put("extra", extra);
            cellData.put("alias", binder.alias).put("setAliasDone", binder.aliasSet).put("wifikeyset", binder.wifiKeySet)
                    .put("tv_apmac", binder.tvApMac).put("p_apmac", binder.phoneApMac).put("p_ssid", binder.phoneSsid);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        this.startTask(update ? "update" : "bind", "mac=" + encode(binder.mac) + "&tv_data=" + encode(tvData.toString())
                + "&cell_data=" + encode(cellData.toString()), callback);
    }

    public final void createUnbindTask(final BinderInfo binder, final ResultCallback callback) {
        this.startTask("unbind", "mac=" + encode(binder.mac), callback);
    }

    private void startTask(final String action, final String params, final ResultCallback callback) {
        final String body = "key=" + encode(BinderManager.binderKey) + "&isMac=" + BinderManager.isMacKey.get()
                + "&appKey=" + encode(this.appKey) + (params == null ? "" : "&" + params);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final Bundle bundle = new Bundle();
                bundle.putString("action", action);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(ServerConfig.host(HOST) + "/binder/" + action).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    final OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    final int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        final InputStream in = conn.getInputStream();
                        final ByteArrayOutputStream content = new ByteArrayOutputStream();
                        final byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            content.write(buffer, 0, n);
                        }
                        in.close();
                        bundle.putInt("result", 1);
                        bundle.putString("jsonContent", new String(content.toByteArray(), StandardCharsets.UTF_8));
                    } else {
                        bundle.putInt("result", code);
                    }
                } catch (Exception ex) {
                    AirkanLog.logError(TAG, action + " failed: " + ex);
                    bundle.putInt("result", -1);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (callback != null) {
                    callback.onResult(bundle);
                }
            }
        }).start();
    }

    private static String encode(final String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
