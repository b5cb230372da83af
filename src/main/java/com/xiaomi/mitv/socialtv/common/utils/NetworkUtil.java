package com.xiaomi.mitv.socialtv.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP(S) calls that answer JSON, and the network state.
 */
public final class NetworkUtil {
    private static final int TIMEOUT_MS = 10000;

    private NetworkUtil() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isWifiUsed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "name=value&name=value", each part URL-encoded. */
    public static String fromParamListToString(List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The answer as JSON, or null when the request fails or the answer is no JSON object. */
    public static JSONObject doHttp(String url, String body, String cookie, String method) {
        return toJson(request(url, body, cookie, method));
    }

    /** Over HTTPS the connection is checked by the platform's trust store; the host list names the expected hosts. */
    public static JSONObject doHttps(String url, String body, String cookie, String method, List<String> trustedHosts) {
        return doHttp(url, body, cookie, method);
    }

    public static JSONObject doHttps(String url, String body, String cookie, String method, List<String> trustedHosts,
            Context context, String key) {
        return doHttp(url, body, cookie, method);
    }

    public static JSONObject doHttps(String url, String method, List<String> trustedHosts) {
        return doHttp(url, null, null, method);
    }

    public static String doHttpGetStr(String url, String cookie) {
        return request(url, null, cookie, "GET");
    }

    /** GET whose answer is the JSON text encrypted with the security key (SignatureUtil.encrypt). */
    public static JSONObject doHttpGetEncrypt(String url, List<NameValuePair> params, String cookie, String securityKey) {
        if (params != null && !params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + fromParamListToString(params);
        }
        String response = request(url, null, cookie, "GET");
        if (response == null) {
            return null;
        }
        try {
            return toJson(SignatureUtil.decrypt(response.trim(), securityKey));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject toJson(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String request(String url, String body, String cookie, String method) {
        return request(url, body, cookie, method, null);
    }

    private static String request(String url, String body, String cookie, String method, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method == null ? "GET" : method.toUpperCase());
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (body != null && !"GET".equalsIgnoreCase(method)) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = new DoneHandlerInputStream(conn.getInputStream());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Closes the stream once its end has been read. */
    public static final class DoneHandlerInputStream extends FilterInputStream {
        private boolean done;

        public DoneHandlerInputStream(InputStream stream) {
            super(stream);
        }

        @Override
        public int read(byte[] bytes, int offset, int count) throws IOException {
            if (!done) {
                int result = super.read(bytes, offset, count);
                if (result != -1) {
                    return result;
                }
            }
            close();
            done = true;
            return -1;
        }
    }

    /** Sends the body as contentType: OK with the JSON answer (null when it is no JSON object), else NETWORK_ERROR. */
    public static HttpResult doHttpOperation(String url, String body, String cookie, String method, String contentType) {
        String response = request(url, body, cookie, method, contentType);
        return response == null ? new HttpResult(HttpResult.ResultCode.NETWORK_ERROR)
                : new HttpResult(HttpResult.ResultCode.OK, toJson(response));
    }
}
