package com.xiaomi.mitv.socialtv.common.report;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reports where the phone and its TV are (user, platform, hashed device id) to the location
 * service: the JSON is POSTed on a background thread; failures are dropped.
 */
public final class GeographyReporter {
    private final Context context;

    public GeographyReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void report(final String url, final JSONObject json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(ServerConfig.host(url)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    conn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "GeographyReporter").start();
    }
}
