package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.http.HttpClient;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.http.ResultCode;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The one HTTP client of the assistant's servers (video, app store, screenshot community, config),
 * handed to NetExecutor as its provider. With a server setting (ServerConfig) the request goes to
 * that server, same path and query; otherwise HttpClient sends it to the host it names.
 */
public final class HttpClientHolder implements NetExecutor.Provider {
    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    private HttpClientHolder() {
    }

    public static NetExecutor.Provider getClient() {
        return INSTANCE;
    }

    public static NetExecutor.Provider getInstance() {
        return INSTANCE;
    }

    @Override
    public Result<String> provide(HttpRequest request) {
        if (!ServerConfig.isTestEnv()) {
            return HttpClient.execute(request);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerConfig.host(HttpClient.buildUrl(request))).openConnection();
            conn.setConnectTimeout(HttpClient.TIMEOUT_CONNECT);
            conn.setReadTimeout(HttpClient.TIMEOUT_READ);
            conn.setRequestMethod(request.method.name());
            if (request.method == HttpRequest.Method.POST && request.query != null && !request.query.isEmpty()) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(request.query.getBytes(HttpClient.ENCODING));
                os.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Result<String>(ResultCode.SERVER_ERROR, "response error");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new Result<String>(new String(out.toByteArray(), HttpClient.ENCODING));
        } catch (IOException e) {
            return new Result<String>(ResultCode.SERVER_ERROR, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
