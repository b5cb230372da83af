package standin.assistant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TV assistant's servers (the video catalogue of VideoApi, the TV app store of
 * AppDetailRequester, the screenshot community of MiPhotoRequests, the remote configuration
 * "/config" and the third-party catalogue of TVMoreDataLoader) on 127.0.0.1. It answers from the
 * data set in stubs/data/assistant by the request's path and parameters (ids, keywords, pages,
 * categories), keeps what the app posts (history, favourites, shares, comments, praise) and
 * records every request it got. A picture the app uploaded to the file storage stand-in
 * (java.io.tmpdir/fds-standin) is served at its address as stored, any other as a placeholder. Blank parameter names (the code keeps some names blank) are read
 * by their order.
 */
public final class AssistantServer {
    private final HttpServer server;
    private final JSONArray videos;
    private final JSONObject home;
    private final JSONObject apps;
    private final JSONObject shots;
    private final JSONObject tvmore;
    private final String config;
    /** "METHOD path?query" of every request, in order. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** History and favourites of the signed-in user: media id to the trace posted. */
    public final JSONObject history = new JSONObject();
    public final JSONObject bookmarks = new JSONObject();
    /** The shares and comments posted (their decoded JSON bodies). */
    public final List<JSONObject> posted = Collections.synchronizedList(new ArrayList<JSONObject>());

    public AssistantServer() throws IOException, JSONException {
        File dir = new File("stubs/data/assistant");
        videos = new JSONArray(read(new File(dir, "videos.json")));
        home = new JSONObject(read(new File(dir, "home.json")));
        apps = new JSONObject(read(new File(dir, "apps.json")));
        shots = new JSONObject(read(new File(dir, "screenshots.json")));
        tvmore = new JSONObject(read(new File(dir, "tvmore.json")));
        config = read(new File(dir, "config.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base to give ServerConfig.setServer. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        if (path.endsWith(".png") || path.endsWith(".jpg")) { // a picture its answers name (a poster, icon, share)
            File uploaded = new File(new File(System.getProperty("java.io.tmpdir"), "fds-standin"), path); // the file storage stand-in's upload
            byte[] png = uploaded.isFile() ? Files.readAllBytes(uploaded.toPath()) : picture(path);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
            return;
        }
        String answer;
        int code = 200;
        try {
            answer = route(exchange.getRequestMethod(), path, new Params(query), body.toString("UTF-8")) // its data's pictures are here
                    .replaceAll("http:\\\\?/\\\\?/127\\.0\\.0\\.1(?=\\\\?/[^\"]*\\.(png|jpg)\")", base());
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            code = 404;
            answer = "{\"status\":404,\"status_msg\":\"not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A plain placeholder picture, 2:1, of one colour a path. */
    private static byte[] picture(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D paint = image.createGraphics();
        paint.setColor(new java.awt.Color(0x305070 + (path.hashCode() & 0x3f3f3f)));
        paint.fillRect(0, 0, image.getWidth(), image.getHeight());
        paint.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String route(String method, String path, Params p, String body) throws JSONException {
        if (path.equals("/config")) {
            return config;
        }
        if (path.startsWith("/Service/V2/")) {
            return tvmore(path, p);
        }
        if (path.startsWith("/app/")) {
            return appStore(path, p);
        }
        if (path.startsWith("/miphoto/")) {
            return screenshots(path, p, body);
        }
        return video(method, path, p, body);
    }

    // ---- video catalogue ----

    private String video(String method, String path, Params p, String body) throws JSONException {
        if (path.equals("/home2")) {
            JSONObject data = new JSONObject();
            JSONArray banners = new JSONArray();
            JSONArray ids = home.getJSONArray("banner");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject v = findVideo(ids.getString(i));
                banners.put(new JSONObject().put("id", v.getString("id")).put("name", v.getString("name")).put("poster", v.getString("poster")));
            }
            data.put("banner", banners);
            JSONArray channels = new JSONArray(home.getJSONArray("channel").toString());
            for (int i = 0; i < channels.length(); i++) {
                JSONArray medias = new JSONArray();
                for (int j = 0; j < videos.length(); j++) {
                    if (videos.getJSONObject(j).getString("channel").equals(channels.getJSONObject(i).getString("id"))) {
                        medias.put(brief(videos.getJSONObject(j)));
                    }
                }
                channels.getJSONObject(i).put("medias", medias);
            }
            data.put("channel", channels);
            JSONArray recommend = new JSONArray();
            JSONArray picks = home.getJSONArray("recommend");
            for (int i = 0; i < picks.length(); i++) {
                JSONObject pick = picks.getJSONObject(i);
                JSONArray subject = new JSONArray();
                JSONArray videoIds = pick.getJSONArray("videos");
                for (int j = 0; j < videoIds.length(); j++) {
                    subject.put(Integer.parseInt(videoIds.getString(j)));
                }
                recommend.put(new JSONObject().put("id", pick.getInt("id")).put("name", pick.getString("name"))
                        .put("desc", pick.getString("desc")).put("type", pick.getInt("type"))
                        .put("info", pick.getInt("type") == 1 ? findVideo(videoIds.getString(0)).toString() // a video's detail, or an album's ids
                                : new JSONObject().put("subject", subject.toString()).toString()));
            }
            data.put("program", new JSONObject().put("content", recommend));
            return ok(data);
        }
        if (path.equals("/rank/newarrive")) {
            JSONArray all = new JSONArray();
            for (int i = videos.length() - 1; i >= 0; i--) {
                all.put(brief(videos.getJSONObject(i)));
            }
            return ok(page(all, p.getInt("page", 1), p.getInt("size", 30)));
        }
        if (path.equals("/search/hotkeys")) { // the videos' hot keys, and the store's most installed apps by name
            List<JSONObject> ranked = new ArrayList<JSONObject>();
            for (int i = 0; i < apps.getJSONArray("apps").length(); i++) {
                ranked.add(apps.getJSONArray("apps").getJSONObject(i));
            }
            Collections.sort(ranked, (a, b) -> Integer.compare(b.optInt("download_count"), a.optInt("download_count")));
            JSONArray appKeys = new JSONArray();
            for (int i = 0; i < ranked.size() && i < 3; i++) {
                appKeys.put(ranked.get(i).getString("name"));
            }
            return ok(new JSONObject().put("searchranks", home.getJSONArray("hotkeys")).put("searchmediaranks", home.getJSONArray("hotkeys")).put("searchappranks", appKeys));
        }
        if (path.equals("/search/suggest")) {
            String key = p.blank(1);
            JSONArray content = new JSONArray();
            for (int i = 0; i < videos.length(); i++) {
                String name = videos.getJSONObject(i).getString("name");
                if (key != null && name.toLowerCase().contains(key.toLowerCase())) {
                    content.put(new JSONObject().put("keyword", name));
                }
            }
            return ok(new JSONObject().put("content", content));
        }
        if (path.equals("/search")) {
            String key = p.blank(0);
            JSONArray found = new JSONArray();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                if (key != null && v.getString("name").toLowerCase().contains(key.toLowerCase())) {
                    found.put(brief(v));
                }
            }
            JSONArray programs = tvmore.getJSONArray("programs"); // a source the search names (src): its catalogue's titles too
            for (int i = 0; i < programs.length() && ("," + p.get("src", "") + ",").contains(",tvmore,"); i++) {
                JSONObject t = programs.getJSONObject(i);
                if (key != null && t.getString("title").toLowerCase().contains(key.toLowerCase())) {
                    found.put(new JSONObject().put("id", t.getString("sid")).put("name", t.getString("title")).put("poster", t.getString("imgUrl")).put("src", "tvmore"));
                }
            }
            return ok(page(found, p.getInt("page", 1), p.getInt("size", 30)));
        }
        if (path.startsWith("/channel/")) {
            String channel = path.substring("/channel/".length());
            // the filter's tag ids, joined with no separator, follow the sub type (the second blank name); -1 is "all"
            String filter = p.blank(1);
            JSONArray found = new JSONArray();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                String tags = v.optJSONArray("filter") == null ? "" : v.getJSONArray("filter").join("|");
                if (v.getString("channel").equals(channel)
                        && (filter == null || filter.isEmpty() || filter.startsWith("-") || filter.matches("(" + tags + ")+"))) {
                    found.put(brief(v));
                }
            }
            return ok(page(found, p.getInt("page", 1), p.getInt("size", 30)));
        }
        if (path.startsWith("/media/detail/")) {
            JSONObject v = findVideo(path.substring(path.lastIndexOf('/') + 1));
            return v == null ? null : ok(v);
        }
        if (path.startsWith("/media/videos/")) {
            JSONObject v = findVideo(path.substring(path.lastIndexOf('/') + 1));
            return v == null ? null : ok(new JSONObject().put("videos", v.getJSONArray("episodes")));
        }
        if (path.startsWith("/album/detail/")) {
            String id = path.substring("/album/detail/".length());
            JSONArray albums = home.getJSONArray("albums");
            for (int i = 0; i < albums.length(); i++) {
                JSONObject album = albums.getJSONObject(i);
                if (album.getString("id").equals(id)) {
                    JSONArray list = new JSONArray();
                    JSONArray ids = album.getJSONArray("videos");
                    for (int j = 0; j < ids.length(); j++) {
                        list.put(brief(findVideo(ids.getString(j))));
                    }
                    return ok(new JSONObject(album.toString()).put("videos", list));
                }
            }
            return null;
        }
        if (path.startsWith("/celebrity/")) {
            String id = path.substring("/celebrity/".length());
            JSONArray people = home.getJSONArray("celebrities");
            for (int i = 0; i < people.length(); i++) {
                JSONObject person = people.getJSONObject(i);
                if (person.getString("id").equals(id)) {
                    JSONArray list = new JSONArray();
                    for (int j = 0; j < videos.length(); j++) {
                        if ((videos.getJSONObject(j).getJSONArray("actors").toString() + videos.getJSONObject(j).getJSONArray("directors")).contains("\"id\":" + id)) { // an actor's or director's
                            list.put(brief(videos.getJSONObject(j)));
                        }
                    }
                    return ok(new JSONObject(person.toString()).put("videos", list));
                }
            }
            return null;
        }
        if (path.equals("/user/history") || path.equals("/user/bookmark")) {
            JSONObject store = path.equals("/user/history") ? history : bookmarks;
            if (method.equals("DELETE")) {
                JSONArray deleted = new JSONArray();
                for (String id : p.get("medias", "").split(",")) {
                    if (store.remove(id) != null) {
                        deleted.put(id);
                    }
                }
                return ok(new JSONObject().put("success", deleted).put("failed", new JSONArray()));
            }
            store.put(p.get("media", ""), body);
            return ok(new JSONObject());
        }
        if (path.equals("/user/history/recent") || path.equals("/user/bookmark/all")) {
            JSONObject store = path.equals("/user/history/recent") ? history : bookmarks;
            JSONArray list = new JSONArray();
            for (java.util.Iterator<String> it = store.keys(); it.hasNext(); ) {
                String media = it.next();
                String trace = store.getString(media);
                if (trace.startsWith("{")) {
                    JSONObject item = new JSONObject(trace);
                    JSONObject info = new JSONObject(item.optString("mediainfo", "{}"));
                    list.put(item.put("mediaid", Integer.parseInt(media)).put("medianame", info.optString("name"))
                            .put("posterurl", info.optString("posterurl")).put("available_sources", info.optJSONArray("available_sources")));
                }
            }
            return ok(list);
        }
        if (path.startsWith("/epg/comment/program-query-")) {
            String programId = p.get("programid", "");
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray comments = home.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                if (comments.getJSONObject(i).getString("programid").equals(programId)) {
                    found.add(comments.getJSONObject(i));
                }
            }
            String key = path.endsWith("hot") ? "agree_count" : "create_time";
            Collections.sort(found, (a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
            return ok(page(new JSONArray(found), p.getInt("pagenum", 1), p.getInt("pagesize", 10)).getJSONArray("media"));
        }
        // posted comments and votes are kept, as the guide's server keeps them
        JSONArray comments = home.getJSONArray("comments");
        if (path.equals("/epg/comment/save-comment")) {
            JSONObject comment = new JSONObject(body).put("_id", "c" + (comments.length() + 1))
                    .put("create_time", System.currentTimeMillis()).put("agree_count", 0).put("disagree_count", 0);
            comments.put(comment);
            return ok(comment);
        }
        if (path.equals("/epg/comment/vote-comment")) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                if (comment.getString("_id").equals(p.get("commentid", ""))) {
                    String key = "Y".equals(p.get("agree", "")) ? "agree_count" : "disagree_count";
                    return ok(comment.put(key, comment.optInt(key) + 1));
                }
            }
            return null;
        }
        return null;
    }

    private JSONObject findVideo(String id) throws JSONException {
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject brief(JSONObject v) throws JSONException {
        JSONObject b = new JSONObject();
        for (String key : new String[]{"id", "name", "poster", "category", "douban_rating", "rating", "total_ep", "current_ep", "actors", "directors", "tv_source", "gitv_source", "source_cp_id"}) {
            b.put(key, v.get(key));
        }
        return b;
    }

    /** One page (1-based) of list, with the total: {"total": n, "media": [...]}. */
    private static JSONObject page(JSONArray list, int page, int size) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < list.length() && i < page * size; i++) {
            items.put(list.get(i));
        }
        return new JSONObject().put("total", list.length()).put("media", items);
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("status", 0).put("status_msg", "ok").put("data", data).toString();
    }

    // ---- app store ----

    private String appStore(String path, Params p) throws JSONException {
        JSONArray all = apps.getJSONArray("apps");
        if (path.startsWith("/app/detail/")) {
            JSONObject app = findApp(path.substring("/app/detail/".length()));
            if (app == null) {
                return null;
            }
            JSONArray recommend = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("category").equals(app.getString("category")) && all.getJSONObject(i) != app) {
                    recommend.put(all.getJSONObject(i));
                }
            }
            JSONObject data = new JSONObject(app.toString()).put("recommend", recommend);
            return ok(data);
        }
        if (path.equals("/app/new") || path.equals("/app/rank")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < all.length(); i++) {
                list.add(all.getJSONObject(i));
            }
            final String key = path.equals("/app/new") ? "new" : "download_count";
            Collections.sort(list, (a, b) -> Integer.compare(b.optInt(key), a.optInt(key)));
            return ok(new JSONArray().put(new JSONObject().put("id", 1).put("name", key).put("apps", new JSONArray(list))));
        }
        if (path.equals("/app/categories")) {
            return ok(new JSONArray().put(new JSONObject().put("name", "all").put("column", apps.getJSONArray("categories"))));
        }
        if (path.equals("/app/category")) {
            String ids = "," + p.get("ids", "") + ",";
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (ids.contains("," + all.getJSONObject(i).getString("category") + ",")) {
                    found.put(all.getJSONObject(i));
                }
            }
            JSONObject paged = page(found, p.getInt("page", 1), p.getInt("size", 20));
            return ok(new JSONArray().put(new JSONObject().put("id", 1).put("total", paged.getInt("total")).put("apps", paged.getJSONArray("media"))));
        }
        if (path.equals("/app/banner")) {
            JSONArray list = new JSONArray();
            JSONArray ids = apps.getJSONArray("banners");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject app = findApp(ids.getString(i));
                list.put(new JSONObject(app.toString())
                        .put("poster", new JSONArray().put(new JSONObject().put("cdn", base() + "/app/banner/" + app.getString("id") + ".png").put("md5", app.getString("md5")))));
            }
            return ok(list);
        }
        if (path.startsWith("/app/search")) {
            String key = p.get("kw", "").toLowerCase();
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("name").toLowerCase().contains(key)) {
                    found.put(all.getJSONObject(i));
                }
            }
            JSONObject paged = page(found, p.getInt("page", 1), p.getInt("size", 20));
            JSONArray items = paged.getJSONArray("media");
            if (path.equals("/app/search/db")) {
                JSONObject db = new JSONObject().put("allnum", paged.getInt("total"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject a = items.getJSONObject(i);
                    db.put(String.valueOf(i), new JSONObject().put("appver", a.get("ver_name")).put("apptitle", a.get("name"))
                            .put("baoming", a.get("package")).put("appico", a.get("icon")).put("appsize", a.getLong("size") / 1048576 + "MB")
                            .put("downurl", a.get("url")).put("downnum", a.get("download_count")).put("appid", a.get("id"))
                            .put("appcode", a.get("ver_code")));
                }
                return db.toString();
            }
            if (path.equals("/app/search/sf")) {
                JSONArray sf = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject a = items.getJSONObject(i);
                    sf.put(new JSONObject().put("version_name", a.get("ver_name")).put("title", a.get("name"))
                            .put("package_name", a.get("package")).put("icon", a.get("icon")).put("download_url", a.get("url"))
                            .put("file_size", a.getLong("size")).put("id", a.get("id")).put("version_code", a.get("ver_code")));
                }
                return new JSONObject().put("status", true).put("data", sf)
                        .put("extra_data", new JSONObject().put("total", paged.getInt("total"))).toString();
            }
            return ok(new JSONArray().put(new JSONObject().put("total", paged.getInt("total")).put("apps", items)));
        }
        return null;
    }

    private JSONObject findApp(String id) throws JSONException {
        JSONArray all = apps.getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- screenshot community ----

    private String screenshots(String path, Params p, String body) throws JSONException {
        JSONArray shares = shots.getJSONArray("shares");
        if (path.equals("/miphoto/topicsbanner")) {
            return ok(new JSONObject().put("banners", shots.getJSONArray("topics")));
        }
        if (path.equals("/miphoto/hottopics")) {
            return ok(new JSONObject().put("topics", shots.getJSONArray("topics")));
        }
        if (path.startsWith("/miphoto/query/share")) {
            String title = p.get("title", null);
            String user = p.get("user_id", null);
            String media = p.get("media_id", null);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (int i = 0; i < shares.length(); i++) {
                JSONObject s = shares.getJSONObject(i);
                if ((title == null || s.getString("subject").contains(title))
                        && (user == null || s.getString("user_id").equals(user))
                        && (media == null || String.valueOf(s.getInt("media_id")).equals(media))) {
                    found.add(withComments(s));
                }
            }
            if (path.equals("/miphoto/query/share/hot")) {
                Collections.sort(found, (a, b) -> Integer.compare(b.optInt("appraise"), a.optInt("appraise")));
            } else {
                Collections.sort(found, (a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
            }
            JSONObject paged = page(new JSONArray(found), p.getInt("page_number", 1), p.getInt("page_size", 10));
            return ok(new JSONObject().put("total", paged.getInt("total")).put("docs", paged.getJSONArray("media")));
        }
        if (path.equals("/miphoto/comment/query")) {
            String id = p.blank(0);
            JSONArray list = comments(id);
            JSONObject paged = page(list, p.getInt("page_number", 1), p.getInt("page_size", 10));
            return ok(new JSONObject().put("total", paged.getInt("total")).put("docs", paged.getJSONArray("media")));
        }
        if (path.equals("/miphoto/share/confirm") || path.equals("/miphoto/comment")
                || path.equals("/miphoto/praise/confirm") || path.equals("/miphoto/praise/cancel")) {
            JSONObject posted = new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
            posted.put("path", path);
            this.posted.add(posted);
            if (path.equals("/miphoto/comment")) {
                shots.getJSONArray("comments").put(new JSONObject().put("id", "sc" + this.posted.size())
                        .put("photo_id", posted.optString("")).put("comment", posted.optString("comment"))
                        .put("create_time", System.currentTimeMillis())
                        .put("user_id", posted.optString("comment_user_id")).put("miliao_nick", posted.optString("comment_user_id")));
            } else if (path.equals("/miphoto/share/confirm")) {
                shares.put(new JSONObject().put("id", "s" + (shares.length() + 1)).put("url", posted.optString("url"))
                        .put("content_md5", posted.optString("content_md5")).put("subject", posted.optString("subject"))
                        .put("media_title", "").put("media_id", posted.optInt("media_id")).put("appraise", 0)
                        .put("create_time", System.currentTimeMillis())
                        .put("user_id", posted.optString("user_id")).put("miliao_nick", posted.optString("user_id")));
            } else {
                for (int i = 0; i < shares.length(); i++) {
                    JSONObject s = shares.getJSONObject(i);
                    if (s.getString("content_md5").equals(posted.optString("content_md5"))) {
                        s.put("appraise", s.getInt("appraise") + (path.endsWith("confirm") ? 1 : -1));
                    }
                }
            }
            return new JSONObject().put("status", 0).toString();
        }
        if (path.startsWith("/miphoto/comment/latest")) {
            // the comments on the user's shares newer than the time stamp, the newest first, each with its share
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray all = shots.getJSONArray("comments");
            long since = Long.parseLong(p.get("timestamp", "0"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject comment = all.getJSONObject(i);
                for (int j = 0; j < shares.length(); j++) {
                    JSONObject share = shares.getJSONObject(j);
                    if (share.getString("id").equals(comment.getString("photo_id")) && comment.getLong("create_time") > since
                            && share.getString("user_id").equals(p.get("query_user_id", ""))) {
                        found.add(new JSONObject(comment.toString()).put("photo", share));
                    }
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
            if (path.endsWith("/num")) {
                return ok(new JSONObject().put("total", found.size()).put("timestamp", found.isEmpty() ? since : found.get(0).getLong("create_time")));
            }
            JSONObject paged = page(new JSONArray(found), p.getInt("page_number", 1), p.getInt("page_size", 10));
            return ok(new JSONObject().put("total", paged.getInt("total")).put("docs", paged.getJSONArray("media")));
        }
        return null;
    }

    private JSONArray comments(String shareId) throws JSONException {
        JSONArray all = shots.getJSONArray("comments");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("photo_id").equals(shareId)) {
                list.put(all.getJSONObject(i));
            }
        }
        return list;
    }

    private JSONObject withComments(JSONObject share) throws JSONException {
        JSONArray list = comments(share.getString("id"));
        return new JSONObject(share.toString()).put("comment", new JSONObject().put("total", list.length()).put("docs", list));
    }

    // ---- third-party catalogue ----

    private String tvmore(String path, Params p) throws JSONException {
        JSONArray programs = tvmore.getJSONArray("programs");
        if (path.equals("/Service/V2/Subject")) {
            JSONArray subjects = tvmore.getJSONArray("subjects");
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.getJSONObject(i);
                if (subject.getString("code").equals(p.get("code", ""))) {
                    JSONArray items = new JSONArray();
                    JSONArray ids = subject.getJSONArray("items");
                    for (int j = 0; j < ids.length(); j++) {
                        for (int k = 0; k < programs.length(); k++) {
                            if (programs.getJSONObject(k).getString("sid").equals(ids.getString(j))) {
                                items.put(programs.getJSONObject(k));
                            }
                        }
                    }
                    return new JSONObject().put("subject", new JSONObject().put("title", subject.getString("title"))
                            .put("subjectItems", new JSONArray().put(new JSONObject().put("items", items)))).toString();
                }
            }
            return null;
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < programs.length(); i++) {
            JSONObject program = programs.getJSONObject(i);
            if (program.getString("contentType").equals(p.get("contentType", "")) && program.getString("code").equals(p.get("code", ""))) {
                items.put(program);
            }
        }
        JSONObject paged = page(items, p.getInt("pageIndex", 1), p.getInt("pageSize", 30));
        int pageCount = (paged.getInt("total") + 29) / 30;
        return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("title", p.get("code", ""))
                .put("pageCount", pageCount).put("items", paged.getJSONArray("media")))).toString();
    }

    /** The query's parameters in their order; blank names stay blank. */
    private static final class Params {
        final List<String[]> pairs = new ArrayList<String[]>();

        Params(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    pairs.add(new String[]{URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        String get(String name, String fallback) {
            for (String[] pair : pairs) {
                if (pair[0].equals(name)) {
                    return pair[1];
                }
            }
            return fallback;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The value of the index-th parameter with a blank name. */
        String blank(int index) {
            int seen = 0;
            for (String[] pair : pairs) {
                if (pair[0].isEmpty() && seen++ == index) {
                    return pair[1];
                }
            }
            return null;
        }
    }
}
