package com.xiaomi.metoknlp.realip;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the location SDK's public-address query: GETs the URL, keeps the answer as the
 * record's real address and moves the reporter on.
 */
final class RealIpTask extends AsyncTask<String, Void, String> {
    private final RealIpReporter reporter;

    RealIpTask(RealIpReporter reporter, byte unused) {
        this.reporter = reporter;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String realIp) {
        if (reporter.stats != null) {
            reporter.stats.realIp = realIp;
        }
        reporter.handler.sendEmptyMessage(0);
    }
}
