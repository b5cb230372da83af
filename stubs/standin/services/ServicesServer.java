package standin.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's config and upgrade server, on 127.0.0.1. /controller/config2/1 answers the config with the
 * newest release of our own list (stubs/data/services/releases.json) that the phone's Android version ("api"
 * parameter) can install, as "apk" (version, versionName, des, url, md5 of the file); /apk/NAME serves the package
 * file from stubs/data/services/apk. The ad service (/api/a3/rc_emc) is a plain stand-in: it answers every placement with
 * no ads. /api/v2/realip (the location SDK's public-address query) answers the address the request came from. Every
 * request is recorded for the tests.
 */
public final class ServicesServer {
    private final HttpServer server;
    private final Path dataDir;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public ServicesServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public ServicesServer() throws IOException {
        this(Paths.get("stubs/data/services"));
    }

    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        int status = 200;
        byte[] answer;
        try {
            if (path.equals("/controller/config2/1")) {
                answer = config(params(exchange.getRequestURI().getRawQuery()), base(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/a3/rc_emc")) {
                answer = "{\"result\":1,\"data\":{\"UnitMap\":{}}}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/v2/realip")) {
                answer = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/apk/") && Files.isRegularFile(dataDir.resolve("apk").resolve(path.substring(5)))) {
                answer = Files.readAllBytes(dataDir.resolve("apk").resolve(path.substring(5)));
            } else {
                status = 404;
                answer = "{\"status\":404}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String base(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private JSONObject config(Map<String, String> params, String base) throws Exception {
        int api = Integer.parseInt(params.getOrDefault("api", "0"));
        JSONArray releases = new JSONArray(new String(Files.readAllBytes(dataDir.resolve("releases.json")), StandardCharsets.UTF_8));
        JSONObject newest = null;
        for (int i = 0; i < releases.length(); i++) {
            JSONObject release = releases.getJSONObject(i);
            if (release.getInt("minApi") <= api && (newest == null || release.getInt("version") > newest.getInt("version"))) {
                newest = release;
            }
        }
        JSONObject data = new JSONObject().put("config", new JSONArray());
        if (newest != null) {
            byte[] file = Files.readAllBytes(dataDir.resolve("apk").resolve(newest.getString("file")));
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
            data.put("apk", new JSONObject().put("version", newest.getInt("version")).put("versionName", newest.getString("versionName"))
                    .put("des", newest.getString("des")).put("url", base + "/apk/" + newest.getString("file")).put("md5", md5));
        }
        return new JSONObject().put("status", 0).put("data", data);
    }
}
