package standin.remotes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IR code server that RemoteDataManager talks to (paths under /controller), on 127.0.0.1.
 * Lists, match trees and codes come from the JSON files of our own data set (src/main/assets/ir_local, the app's local IR library), picked by the
 * request's parameters (a type is picked by place for a CN request only; places by their names' URL form; a lineup request that names no place: the lineups of all its places); a request the data set does not hold gets status 404. Backups are kept per account and
 * type, with the time they came, and answered by data/query; shared remotes (share/upload) are kept with an id and found by BSSID and device
 * type, any for 0 (share/query) or id (share/get), and share/mark, share/comment, share/delete count their use and ratings or
 * remove them (matched by add time, the record's user_key, and by source where the request names one); feedback, reports and saved models are kept as received. The signature
 * ("opaque") is not checked: the app's keys are blank. Every request is recorded for the tests.
 */
public final class IrCodeServer {
    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, JSONObject> backups = new HashMap<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public IrCodeServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/controller/", this::handle);
        server.start();
    }

    /** Starts the server on the data set of the project folder. */
    public static IrCodeServer start() throws IOException {
        return new IrCodeServer(Paths.get("src", "main", "assets", "ir_local"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "METHOD path?query" and, for a body, " body", in the order received. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one of its paths; the guide stand-ins hand it those that reach their host. */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        String body = read(exchange.getRequestBody());
        received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        JSONObject answer;
        try {
            answer = answer(path.substring("/controller/".length()), params, body);
        } catch (Exception e) {
            answer = status(500);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> p, String body) throws Exception {
        switch (path) {
            case "device/1": {
                JSONObject types = file("device.json");
                for (int i = 0; !"CN".equals(p.get("country")) && i < types.getJSONArray("data").length(); i++) {
                    types.getJSONArray("data").getJSONObject(i).remove("select_by_location"); // the places are the mainland's
                }
                return types;
            }
            case "brand/list/1":
                return file("brand_list_" + p.get("devid") + ".json");
            case "match/tree/1":
                return file("match_tree_" + p.get("devid") + "_" + p.get("brandid") + ".json");
            case "code/1":
                return file("code_" + p.get("vendor") + "_" + p.get("matchid") + ".json");
            case "city/1":
                return file("city_" + URLEncoder.encode(p.get("province"), "UTF-8") + ".json");
            case "stb/lineup/match/1":
                return p.get("province") == null && p.get("city") == null ? allLineups()
                        : file("lineup_" + URLEncoder.encode(p.get("province"), "UTF-8") + "_" + URLEncoder.encode(p.get("city"), "UTF-8") + ".json");
            case "config2/1":
                return file("config.json");
            case "model/search":
                return searchModels(p.get("keywords"), p.get("devid"));
            case "data/backup": {
                JSONObject backup = new JSONObject(body);
                backups.put(backup.getString("account") + "/" + backup.getString("type"),
                        new JSONObject().put("data", backup.optString("data")).put("updatetime", System.currentTimeMillis()));
                return status(0);
            }
            case "data/query": {
                JSONObject data = backups.get(p.get("account") + "/" + p.get("type"));
                return data == null ? status(404) : status(0).put("data", data);
            }
            case "share/upload": {
                JSONObject record = new JSONObject(body);
                synchronized (shares) {
                    record.put("id", shares.size() + 1);
                    shares.add(record);
                }
                return status(0);
            }
            case "share/query":
            case "share/get":
            case "share/mark":
            case "share/comment":
            case "share/delete":
                return share(path.substring("share/".length()), p);
            case "model/save":
            case "feedback/1":
            case "report/1":
            case "connection/report/1":
            case "info/upload":
                return status(0);
            default:
                return status(404);
        }
    }

    private JSONObject share(String action, Map<String, String> p) throws Exception {
        JSONArray found = new JSONArray();
        synchronized (shares) {
            for (int i = shares.size() - 1; i >= 0; i--) {
                JSONObject record = shares.get(i);
                boolean hit;
                if (action.equals("query")) {
                    hit = record.optString("bssid").equals(p.get("bssid"))
                            && (p.get("devid") == null || "0".equals(p.get("devid")) || p.get("devid").equals(String.valueOf(record.optInt("device_type_id"))));
                } else if (action.equals("get")) {
                    hit = p.get("id") != null && p.get("id").equals(String.valueOf(record.optInt("id")));
                } else {
                    hit = (p.get("source") == null || record.optString("source").equals(p.get("source"))) && String.valueOf(record.optLong("user_key")).equals(p.get("addtime"));
                }
                if (!hit) {
                    continue;
                }
                if (action.equals("mark")) {
                    record.put("use", record.optInt("use") + 1);
                } else if (action.equals("comment")) {
                    String count = "1".equals(p.get("good")) ? "good" : "bad";
                    record.put(count, record.optInt(count) + 1);
                } else if (action.equals("delete")) {
                    shares.remove(i);
                }
                found.put(record);
            }
        }
        return status(0).put("data", found);
    }

    /**
     * The models of the data set whose name holds the keywords (any case), of the device type if one is given, as the
     * search engine answers: one result whose docs carry the title and the title with the typed part in {@code <em>}.
     */
    private JSONObject searchModels(String keywords, String devId) throws Exception {
        JSONObject all = file("models.json");
        JSONArray found = new JSONArray();
        JSONArray models = all.optJSONArray("data");
        for (int i = 0; models != null && i < models.length(); i++) {
            JSONObject model = models.getJSONObject(i);
            boolean typeMatches = devId == null || devId.equals(String.valueOf(model.optInt("devid")));
            String title = model.optString("model");
            int at = keywords == null || keywords.isEmpty() ? -1 : title.toLowerCase().indexOf(keywords.toLowerCase());
            if (typeMatches && at >= 0) {
                int end = at + keywords.length();
                found.put(new JSONObject().put("title", title).put("highlighted_title",
                        title.substring(0, at) + "<em>" + title.substring(at, end) + "</em>" + title.substring(end)));
            }
        }
        return status(0).put("data", new JSONArray().put(new JSONObject().put("docs", found)));
    }

    /** A lineup request that names no place: the lineups of every place of the data set, in one answer of the same form. */
    private JSONObject allLineups() throws Exception {
        JSONObject all = null;
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (!name.startsWith("lineup_") || !name.endsWith(".json")) {
                    continue;
                }
                JSONObject place = file(name);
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
        return all == null ? status(404) : all;
    }

    private JSONObject file(String name) throws Exception {
        Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            return status(404);
        }
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static JSONObject status(int status) {
        try {
            return new JSONObject().put("status", status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
