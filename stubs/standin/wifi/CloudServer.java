package standin.wifi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the cloud remote-access server that TV boxes bound to an account listen to (RemoteClientManager's
 * SERVER_URL): HTTPS on 127.0.0.1, port 0, with a certificate of its own (stubs/data/wifi/cloud.p12, for 127.0.0.1).
 * POST /remote/cmd?user=..&token=..&opaque=.. carries the pushed envelope {data: {action, params: {content, ...}},
 * meta: [{id}]}; its content is a udt channel message (Base64: three lengths, the control JSON, the payload, the
 * request id). The server unpacks the method call and keeps it for each device named in meta, as that TV would get it
 * ("device method [arguments after the call's timestamp]"). A request without a token is refused (status 19).
 */
public final class CloudServer {
    /** The commands the TVs got, in order: "deviceId methodName [args...]". */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final SSLContext ssl;
    private final KeyStore keys;
    private HttpsServer server;

    public CloudServer() throws Exception {
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/data/wifi/cloud.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
    }

    public CloudServer start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/remote/cmd", this::command);
        server.start();
        return this;
    }

    /** The server setting that points the app at this server. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sockets that trust this server's certificate, as a phone that knows the cloud's authority. */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        return client.getSocketFactory();
    }

    public void stop() {
        server.stop(1);
    }

    private void command(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String answer;
        if (query == null || !query.matches("(.*&)?token=[^&]+.*")) {
            answer = "{\"status\":19}";
        } else {
            try {
                org.json.JSONObject envelope = new org.json.JSONObject(new String(body, StandardCharsets.UTF_8));
                byte[] message = Base64.getMimeDecoder().decode(
                        envelope.getJSONObject("data").getJSONObject("params").getString("content"));
                int controlSize = ByteBuffer.wrap(message).getInt(0);
                org.json.JSONObject method = new org.json.JSONObject(new String(message, 12, controlSize, StandardCharsets.UTF_8))
                        .getJSONObject("control").getJSONObject("method");
                org.json.JSONArray args = method.getJSONObject("methodCall").getJSONArray("args");
                List<Object> rest = new ArrayList<Object>();
                for (int i = 1; i < args.length(); i++) {
                    rest.add(args.get(i));
                }
                org.json.JSONArray meta = envelope.getJSONArray("meta");
                for (int i = 0; i < meta.length(); i++) {
                    commands.add(meta.getJSONObject(i).getString("id") + " " + method.getString("methodName") + " " + rest);
                }
                answer = "{\"status\":0,\"data\":\"{\\\"msg\\\":\\\"sent\\\"}\"}";
            } catch (org.json.JSONException | RuntimeException bad) {
                answer = "{\"status\":1}";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
