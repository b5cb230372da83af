package standin.sensy;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the guide's server (sensy BackendAPI under {root}/api/ and the static files root
 * at {root}/, files of stubs/data/sensy), on 127.0.0.1. Answers from our own data set stubs/data/sensy/guide.json
 * by the request's parameters: episodes start at the data set's minute offsets from the current
 * hour, users are made by v2/authenticate and known by their token, reminders and starred
 * channels, shows and facets are kept per user. On the same host (the one the India app reaches) it answers the IR
 * code server's paths under /controller/ (see controller).
 */
public class SensyServer {
    private static SensyServer shared;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, List<Integer>> reminders = new HashMap<>();
    private final Map<String, List<Integer>> seriesReminders = new HashMap<>();
    private final Map<String, List<Integer>> favChannels = new HashMap<>();
    private final Map<String, List<Integer>> favShows = new HashMap<>();
    private final Map<String, List<Integer>> favFacets = new HashMap<>();
    private final Map<String, List<String>> searches = new HashMap<>();
    private final Map<String, List<JsonObject>> alerts = new HashMap<>();
    private final Map<String, List<JsonObject>> televisions = new HashMap<>();
    private final Map<String, JsonObject> appData = new HashMap<>();
    /** Requests seen, "METHOD path?query", for a caller to inspect. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public SensyServer(File dataDir) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "guide.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::api);
        server.createContext("/controller/", this::controller);
        server.createContext("/", ex -> {
            File f = new File(dataDir, ex.getRequestURI().getPath().substring(1));
            record(ex);
            send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0], "application/octet-stream");
        });
        server.start();
        for (JsonElement show : data.getAsJsonArray("shows")) {
            show.getAsJsonObject().addProperty("image", root() + "/images/show-" + show.getAsJsonObject().get("id").getAsString() + ".png");
        }
    }

    /** One server for the whole run, started on first use. */
    public static synchronized SensyServer shared() throws IOException {
        if (shared == null) {
            shared = new SensyServer(new File("stubs/data/sensy"));
        }
        return shared;
    }

    /** The root to give SensySDK.ROOT_URL (or ServerConfig). */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void record(HttpExchange ex) {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
    }

    private void api(HttpExchange ex) throws IOException {
        record(ex);
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!"GET".equals(ex.getRequestMethod()) && !body.startsWith("{")) {
            q.putAll(params(body));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Token ") && users.containsKey(auth.substring(6)) ? auth.substring(6) : null;
        Object out;
        synchronized (this) {
            out = answer(ex.getRequestMethod(), path, q, user, body);
        }
        if (out == null) {
            send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(ex, 200, (out instanceof JsonElement ? out.toString() : new Gson().toJson(out)).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private Object answer(String method, String path, Map<String, List<String>> q, String user, String body) {
        switch (path) {
            case "v2/authenticate": {
                JsonObject u = new JsonObject();
                u.addProperty("uid", users.size() + 1);
                u.addProperty("token", "t" + (users.size() + 1) + "-" + first(q, "device_id"));
                u.addProperty("email", "");
                u.addProperty("first_name", first(q, "label"));
                u.addProperty("last_name", "");
                u.addProperty("group", "users");
                users.put(u.get("token").getAsString(), u);
                return u;
            }
            case "v3/epg/on_air":
            case "v3/epg/extended_on_air": {
                List<String> langs = split(first(q, "languages"));
                JsonArray rows = new JsonArray();
                rows.add(row("On Now", episodes(e -> airing(e) && language(e, langs))));
                rows.add(row("Picks", episodes(e -> show(e).has("pick") && end(e) > System.currentTimeMillis() && language(e, langs))));
                JsonObject r = new JsonObject();
                r.add("result", rows);
                return r;
            }
            case "v3/epg/channels": {
                List<String> langs = split(first(q, "languages"));
                JsonArray out = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("channels")) {
                    if (langs.isEmpty() || langs.contains(c.getAsJsonObject().get("language").getAsString())) out.add(channel(c.getAsJsonObject(), user));
                }
                return out;
            }
            case "v3/epg/all_channel_groups": {
                JsonArray out = new JsonArray();
                for (JsonElement g : data.getAsJsonArray("groups")) {
                    JsonObject group = g.getAsJsonObject();
                    List<Integer> ids = ints(group.getAsJsonArray("channels"));
                    JsonObject o = new JsonObject();
                    o.add("title", group.get("title"));
                    o.add("group_type", group.get("group_type"));
                    o.add("items", epg(episodes(e -> airing(e) && ids.contains(e.get("channel").getAsInt())), user));
                    out.add(o);
                }
                return out;
            }
            case "v1/epg/facets": {
                List<String> seen = split(first(q, "seen")), selected = split(first(q, "selected"));
                String query = first(q, "query"), type = first(q, "facet_type");
                JsonArray results = new JsonArray(), sel = new JsonArray();
                for (JsonElement f : data.getAsJsonArray("facets")) {
                    JsonObject facet = f.getAsJsonObject();
                    String id = facet.get("id").getAsString();
                    if (selected.contains(id)) sel.add(facet);
                    else if (!seen.contains(id) && (query == null || facet.get("title").getAsString().toLowerCase().contains(query.toLowerCase()))
                            && (type == null || type.equals(facet.get("field").getAsString()))) results.add(facet);
                }
                JsonObject r = new JsonObject();
                r.add("results", results);
                r.add("selected", sel);
                return r;
            }
            case "v1/epg/search": {
                String text = first(q, "q") != null ? first(q, "q").toLowerCase() : "";
                JsonObject found = epg(episodes(e -> end(e) > System.currentTimeMillis() && showtime(e, first(q, "fq_showtime")) && matches(e, text)), user), query = new JsonObject();
                query.addProperty("q", first(q, "q"));
                found.add("query", query);
                found.add("facets", text.isBlank() ? new JsonArray() : facets(text)); // a text of blanks has no word to find
                if (found.getAsJsonArray("facets").size() > 0) found.add("query_facet", found.getAsJsonArray("facets").get(0));
                if (user != null && found.getAsJsonArray("episodes").size() > 0) {
                    searches.computeIfAbsent(user, k -> new ArrayList<>()).remove(first(q, "q"));
                    searches.get(user).add(0, first(q, "q"));
                }
                return found;
            }
            case "v2/user/channels": {
                if (user == null) return null;
                List<Integer> fav = favChannels.computeIfAbsent(user, k -> new ArrayList<>());
                Integer id = null;
                for (JsonElement c : data.getAsJsonArray("channels")) {
                    JsonObject channel = c.getAsJsonObject();
                    if (channel.get("id").getAsString().equals(first(q, "channel_id")) || channel.get("name").getAsString().equals(first(q, "channel_name"))) id = channel.get("id").getAsInt();
                }
                if (id == null) return null;
                fav.remove(id);
                if ("true".equals(first(q, "fav"))) fav.add(id);
                return state("ok");
            }
            case "v1/user/shows": {
                if (user == null || first(q, "show_id") == null) return null;
                List<Integer> fav = favShows.computeIfAbsent(user, k -> new ArrayList<>());
                Integer id = Integer.valueOf(first(q, "show_id"));
                fav.remove(id);
                if ("true".equals(first(q, "star"))) fav.add(id);
                return state("ok");
            }
            case "v2/user/languages": {
                return user == null ? null : state("ok");
            }
            case "v1/user/facets": {
                if (user == null || first(q, "id") == null) return null;
                List<Integer> fav = favFacets.computeIfAbsent(user, k -> new ArrayList<>());
                Integer id = Integer.valueOf(first(q, "id"));
                fav.remove(id);
                if ("true".equals(first(q, "star"))) fav.add(id);
                return state("ok");
            }
            case "v2/user/preferences": {
                JsonObject r = new JsonObject();
                r.add("channels", new Gson().toJsonTree(user == null ? new ArrayList<>() : favChannels.getOrDefault(user, new ArrayList<>())));
                r.add("shows", new Gson().toJsonTree(user == null ? new ArrayList<>() : favShows.getOrDefault(user, new ArrayList<>())));
                r.add("languages", new JsonArray());
                r.add("facets", new Gson().toJsonTree(user == null ? new ArrayList<>() : favFacets.getOrDefault(user, new ArrayList<>())));
                return r;
            }
            case "v2/user/fav_channels": {
                JsonObject r = new JsonObject();
                r.add("channels", new Gson().toJsonTree(user == null ? new ArrayList<>() : favChannels.getOrDefault(user, new ArrayList<>())));
                return r;
            }
            case "v1/me/reminders": {
                if (user == null) return null;
                List<Integer> mine = reminders.computeIfAbsent(user, k -> new ArrayList<>()), series = seriesReminders.computeIfAbsent(user, k -> new ArrayList<>());
                if ("POST".equals(method) || "DELETE".equals(method)) {
                    Integer id = Integer.valueOf(first(q, "episode"));
                    JsonObject ep = episode(id);
                    boolean all = "true".equals(first(q, "is_series")); // the show's every showing
                    if (all && ep == null) return null;
                    if (all) id = ep.get("show").getAsInt();
                    (all ? series : mine).remove(id);
                    if ("POST".equals(method)) (all ? series : mine).add(id);
                    return ep == null ? null : reminder(ep, user);
                }
                JsonArray out = new JsonArray();
                for (Integer id : mine) if (episode(id) != null) out.add(reminder(episode(id), user));
                for (JsonObject e : episodes(e -> series.contains(e.get("show").getAsInt()) && start(e) > System.currentTimeMillis() && !mine.contains(e.get("id").getAsInt()))) out.add(reminder(e, user));
                List<Integer> starred = favChannels.getOrDefault(user, new ArrayList<>());
                for (JsonObject e : episodes(e -> starred.contains(e.get("channel").getAsInt()) && start(e) > System.currentTimeMillis() && !mine.contains(e.get("id").getAsInt()))) out.add(reminder(e, user, "s", "On your favourite channel"));
                return out;
            }
            case "v1/me/reminders_status": {
                JsonObject r = new JsonObject();
                List<Integer> mine = user == null ? new ArrayList<>() : reminders.getOrDefault(user, new ArrayList<>());
                r.add("episodes", new Gson().toJsonTree(mine));
                r.add("shows", new Gson().toJsonTree(user == null ? new ArrayList<>() : seriesReminders.getOrDefault(user, new ArrayList<>())));
                return r;
            }
            case "v1/epg/facet": {
                JsonObject r = new JsonObject();
                r.addProperty("query", first(q, "prefix"));
                r.add("results", facets(first(q, "prefix") == null ? "" : first(q, "prefix").toLowerCase()));
                return r;
            }
            case "v1/epg/show": {
                String url = first(q, "url");
                String id = url == null ? "" : url.replaceAll("^.*?(\\d+)/?$", "$1");
                List<JsonObject> next = episodes(e -> e.get("show").getAsString().equals(id) && end(e) > System.currentTimeMillis());
                if (next.isEmpty()) return null;
                JsonObject d = details(next.get(0), user);
                d.add("upcoming", epg(next.subList(1, next.size()), user));
                return d;
            }
            case "v2/user/suggestions": {
                if (user == null) return null;
                List<String> mine = searches.computeIfAbsent(user, k -> new ArrayList<>());
                if ("POST".equals(method)) return mine.remove(first(q, "entity_id")) ? state("success") : null;
                JsonObject r = new JsonObject();
                JsonArray queries = new JsonArray(), channels = new JsonArray();
                for (String text : mine) {
                    JsonObject query = new JsonObject();
                    query.addProperty("q", text);
                    query.addProperty("entity_id", text);
                    query.addProperty("query_type", "search_history");
                    queries.add(query);
                }
                for (Integer id : favChannels.getOrDefault(user, new ArrayList<>())) channels.add(channel(byId("channels", id), user));
                r.add("queries", queries);
                r.add("channels", channels);
                return r;
            }
            case "v1/user/alerts": {
                if (user == null || first(q, "q") == null) return null;
                JsonObject alert = new JsonObject();
                for (Map.Entry<String, List<String>> p : q.entrySet()) alert.addProperty(p.getKey(), p.getValue().get(0));
                alerts.computeIfAbsent(user, k -> new ArrayList<>()).add(alert);
                return state("success");
            }
            case "v2/user/unsubscribe": {
                if (user == null || first(q, "reminder_id") == null) return null;
                Integer id = Integer.valueOf(first(q, "reminder_id"));
                JsonObject ep = episode(id);
                if ("u".equals(first(q, "notification_type"))) return reminders.getOrDefault(user, new ArrayList<>()).remove(id)
                        || ep != null && seriesReminders.getOrDefault(user, new ArrayList<>()).remove(Integer.valueOf(ep.get("show").getAsInt())) ? state("success") : null;
                return ep != null && favShows.getOrDefault(user, new ArrayList<>()).remove(Integer.valueOf(ep.get("show").getAsInt())) ? state("success") : null;
            }
            case "v1/me/televisions": {
                if (user == null) return null;
                List<JsonObject> mine = televisions.computeIfAbsent(user, k -> new ArrayList<>());
                if ("GET".equals(method)) return new Gson().toJsonTree(mine);
                JsonObject tv = JsonParser.parseString(body).getAsJsonObject();
                tv.addProperty("id", mine.size() + 1);
                tv.addProperty("editable", true);
                mine.add(tv);
                return tv;
            }
            case "v2/user/app_data": {
                if (user == null) return null;
                JsonObject app = new JsonObject();
                for (Map.Entry<String, List<String>> p : q.entrySet()) app.addProperty(p.getKey(), p.getValue().get(0));
                appData.put(user, app);
                return state("success");
            }
            case "v1/remotes/manifest": {
                return data.get("manifest");
            }
            case "v1/remotes": {
                JsonArray out = new JsonArray();
                for (JsonElement r : data.getAsJsonArray("remotes")) {
                    if (q.getOrDefault("id", new ArrayList<>()).contains(r.getAsJsonObject().get("id").getAsString())) out.add(r);
                }
                return out;
            }
            case "v1/epg/provider_brands": {
                JsonObject r = new JsonObject();
                r.add("result", brands());
                return r;
            }
            case "v1/epg/providers": {
                String text = first(q, "q"), brand = first(q, "brand");
                JsonArray out = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("providers")) {
                    JsonObject provider = p.getAsJsonObject().deepCopy();
                    provider.remove("lcn");
                    if ((text == null || provider.get("title").getAsString().toLowerCase().contains(text.toLowerCase()))
                            && (brand == null || brand.equals(provider.getAsJsonObject("brand").get("id").getAsString()))) out.add(provider);
                }
                JsonObject r = new JsonObject();
                r.add(text != null || brand != null ? "completed" : "recommended", out);
                return r;
            }
            default:
                if (path.startsWith("v1/epg/detail/channel/")) {
                    JsonObject c = byId("channels", Integer.parseInt(path.substring(22)));
                    if (c == null) return null;
                    JsonObject facet = new JsonObject(), detail = new JsonObject();
                    JsonArray epgs = new JsonArray();
                    facet.add("id", c.get("id"));
                    facet.add("title", c.get("name"));
                    facet.addProperty("field", "channel");
                    facet.addProperty("entity_type", "channel");
                    epgs.add(epg(episodes(e -> e.get("channel").equals(c.get("id")) && end(e) > System.currentTimeMillis()), user));
                    detail.add("facet", facet);
                    detail.add("epgs", epgs);
                    return detail;
                }
                if (path.startsWith("v1/me/televisions/") && user != null) {
                    List<JsonObject> mine = televisions.getOrDefault(user, new ArrayList<>());
                    int id = Integer.parseInt(path.substring(18));
                    if (id < 1 || id > mine.size()) return null;
                    JsonObject tv = JsonParser.parseString(body).getAsJsonObject();
                    tv.addProperty("id", id);
                    tv.addProperty("editable", true);
                    mine.set(id - 1, tv);
                    return tv;
                }
                if (path.startsWith("v1/acs/")) {
                    return byId("ac_manufacturers", Integer.parseInt(path.substring(7)));
                }
                if (path.startsWith("v1/acremotes/")) {
                    return byId("ac_remotes", Integer.parseInt(path.substring(13)));
                }
                if (path.startsWith("v1/epg/episode/")) {
                    JsonObject ep = episode(Integer.parseInt(path.substring(15)));
                    return ep == null ? null : details(ep, user);
                }
                if (path.startsWith("v1/epg/providers/")) {
                    for (JsonElement p : data.getAsJsonArray("providers")) {
                        JsonObject provider = p.getAsJsonObject().deepCopy();
                        if (!path.substring(17).equals(provider.get("slug").getAsString())) continue;
                        JsonObject lcn = provider.remove("lcn").getAsJsonObject(), channels = new JsonObject(), info = new JsonObject();
                        for (Map.Entry<String, JsonElement> c : lcn.entrySet()) channels.add(c.getValue().getAsString(), channel(byId("channels", Integer.parseInt(c.getKey())), user));
                        info.add("tv_provider", provider);
                        info.add("channels", channels);
                        return info;
                    }
                }
                return null;
        }
    }

    /** The providers' brands, once each. */
    private JsonArray brands() {
        JsonArray out = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("providers")) {
            if (!out.contains(p.getAsJsonObject().get("brand"))) out.add(p.getAsJsonObject().get("brand"));
        }
        return out;
    }

    private standin.remotes.IrCodeServer codes;

    /**
     * The IR code server's paths, on the host the India app reaches: the box setup's lineups
     * (stb/lineup/match/1) are the providers' brands, each with its box's code set ("box") and the
     * brand as its provider brand (s_tpbrand); the other paths (the code sets) the IR code stand-in answers.
     */
    private void controller(HttpExchange ex) throws IOException {
        record(ex);
        if (ex.getRequestURI().getPath().equals("/controller/stb/lineup/match/1")) {
            JsonArray lineups = new JsonArray();
            for (JsonElement b : brands()) {
                JsonObject brand = b.getAsJsonObject(), lineup = new JsonObject();
                lineup.addProperty("_id", "brand-" + brand.get("id").getAsString());
                lineup.add("name", brand.get("title"));
                lineup.add("sp", lineup.get("_id"));
                lineup.addProperty("type", 0);
                lineup.add("s_tpbrand", brand.get("id"));
                lineup.add("matchs", new JsonArray());
                lineup.getAsJsonArray("matchs").add(brand.get("box"));
                lineups.add(lineup);
            }
            JsonObject r = new JsonObject(), d = new JsonObject();
            d.add("data", lineups);
            r.addProperty("status", 0);
            r.add("data", d);
            send(ex, 200, r.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        synchronized (this) {
            if (codes == null) codes = standin.remotes.IrCodeServer.start();
        }
        codes.handle(ex);
    }

    /** The names of the show's people (its facets), lower case, one a line. */
    private static String people(JsonObject show) {
        StringBuilder out = new StringBuilder();
        if (show.has("facets")) for (JsonElement f : show.getAsJsonArray("facets")) out.append(f.getAsJsonObject().get("title").getAsString().toLowerCase()).append('\n');
        return out.toString();
    }

    /**
     * Whether each word of the text is in the episode's show's title, people, language, genres or type
     * (its showtype, or its channel's genre, which the episode page's genre search names), as "english Drama Movies".
     */
    private boolean matches(JsonObject e, String text) {
        JsonObject show = show(e);
        String fields = show.get("title").getAsString().toLowerCase() + '\n' + people(show) + (show.get("language").getAsString() + '\n' + show.get("genres").getAsString() + '\n'
                + show.get("showtype").getAsString() + '\n' + byId("channels", e.get("channel").getAsInt()).get("genre").getAsString()).toLowerCase();
        for (String word : text.split("\\s+")) if (!fields.contains(word)) return false;
        return !text.isBlank(); // a text of blanks has no word to find
    }

    /** The facets whose title holds the text. */
    private JsonArray facets(String text) {
        JsonArray out = new JsonArray();
        for (JsonElement f : data.getAsJsonArray("facets")) {
            if (f.getAsJsonObject().get("title").getAsString().toLowerCase().contains(text)) out.add(f);
        }
        return out;
    }

    private JsonObject state(String s) {
        JsonObject r = new JsonObject();
        r.addProperty("state", s);
        return r;
    }

    private interface EpisodeFilter {
        boolean test(JsonObject e);
    }

    private List<JsonObject> episodes(EpisodeFilter f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("episodes")) {
            if (f.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject episode(int id) {
        List<JsonObject> l = episodes(e -> e.get("id").getAsInt() == id);
        return l.isEmpty() ? null : l.get(0);
    }

    private long start(JsonObject e) {
        long now = System.currentTimeMillis();
        return now - now % 3600000L + e.get("offset").getAsLong() * 60000L;
    }

    private long end(JsonObject e) {
        return start(e) + e.get("duration").getAsLong() * 60000L;
    }

    private boolean airing(JsonObject e) {
        long now = System.currentTimeMillis();
        return start(e) <= now && now < end(e);
    }

    /** Whether the episode airs when fq_showtime says: now, next on its channel, from 4 pm to midnight today, tomorrow, or the coming Saturday and Sunday. */
    private boolean showtime(JsonObject e, String when) {
        long now = System.currentTimeMillis();
        if (when == null) return true;
        if (when.equals("playing_now")) return airing(e);
        if (when.equals("starting_next")) return start(e) > now && episodes(o -> o.get("channel").equals(e.get("channel")) && start(o) > now && start(o) < start(e)).isEmpty();
        Calendar from = Calendar.getInstance();
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE), 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        if (when.equals("tomorrow")) from.add(Calendar.DATE, 1);
        else if (when.equals("weekend")) from.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        else if (!when.equals("this_evening")) return false;
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, when.equals("weekend") ? 2 : 1);
        if (when.equals("this_evening")) from.set(Calendar.HOUR_OF_DAY, 16);
        return start(e) < to.getTimeInMillis() && end(e) > from.getTimeInMillis();
    }

    private boolean language(JsonObject e, List<String> langs) {
        return langs.isEmpty() || langs.contains(byId("channels", e.get("channel").getAsInt()).get("language").getAsString());
    }

    private JsonObject show(JsonObject e) {
        return byId("shows", e.get("show").getAsInt());
    }

    private JsonObject byId(String list, int id) {
        for (JsonElement x : data.getAsJsonArray(list)) {
            if (x.getAsJsonObject().get("id").getAsInt() == id) return x.getAsJsonObject();
        }
        return null;
    }

    private JsonObject channel(JsonObject c, String user) {
        JsonObject o = c.deepCopy();
        o.addProperty("is_favourite", user != null && favChannels.getOrDefault(user, new ArrayList<>()).contains(c.get("id").getAsInt()));
        return o;
    }

    private JsonObject wireEpisode(JsonObject e) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        for (String k : Arrays.asList("id", "show", "title", "channel", "duration")) o.add(k, e.get(k));
        o.addProperty("starts_at", iso.format(new Date(start(e))));
        return o;
    }

    /** An EPG: the episodes with the channels and shows they name. */
    private JsonObject epg(List<JsonObject> episodes, String user) {
        Map<Integer, JsonObject> channels = new LinkedHashMap<>(), shows = new LinkedHashMap<>();
        JsonArray eps = new JsonArray();
        for (JsonObject e : episodes) {
            eps.add(wireEpisode(e));
            channels.put(e.get("channel").getAsInt(), channel(byId("channels", e.get("channel").getAsInt()), user));
            shows.put(e.get("show").getAsInt(), show(e));
        }
        JsonObject o = new JsonObject();
        o.add("episodes", eps);
        o.add("channels", new Gson().toJsonTree(channels.values()));
        o.add("shows", new Gson().toJsonTree(shows.values()));
        return o;
    }

    private JsonObject row(String title, List<JsonObject> episodes) {
        JsonObject o = new JsonObject();
        o.addProperty("displayable", title);
        o.add("epg", epg(episodes, null));
        return o;
    }

    /** An EPGEpisodeDetails: the episode, its show and channel, its show's facts and its show's next showings. */
    private JsonObject details(JsonObject e, String user) {
        JsonObject o = new JsonObject();
        o.add("episode", wireEpisode(e));
        o.add("show", show(e));
        o.add("channel", channel(byId("channels", e.get("channel").getAsInt()), user));
        JsonObject box = new JsonObject(); // the show's facts, which the episode page's More shows
        JsonArray entries = new JsonArray();
        for (String[] f : new String[][] {{"language", "Language"}, {"showtype", "Type"}, {"genres", "Genres"}}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", f[0]);
            entry.addProperty("key_verbose", f[1]);
            entry.add("value", show(e).get(f[0]));
            if (show(e).has(f[0])) entries.add(entry);
        }
        box.add("entries", entries);
        o.add("infobox", box);
        List<JsonObject> next = episodes(n -> n.get("show").equals(e.get("show")) && start(n) > start(e) && end(n) > System.currentTimeMillis());
        next.sort((a, b) -> Long.compare(start(a), start(b)));
        o.add("next", epg(next, user)); // the show's next showings after this one, which the episode page lists
        if (e.has("deeplinks")) o.add("deeplinks", e.get("deeplinks")); // where the episode can be watched: the apps' links
        return o;
    }

    /** A reminder: the episode's details with the user-reminder notification ("u") it fires. */
    private JsonObject reminder(JsonObject e, String user) {
        return reminder(e, user, "u", "You asked to be reminded");
    }

    /** A reminder with the notification of this reason type ("s": a show on a starred channel). */
    private JsonObject reminder(JsonObject e, String user, String type, String verbose) {
        JsonObject o = details(e, user), n = new JsonObject(), reason = new JsonObject();
        reason.addProperty("type", type);
        reason.addProperty("verbose", verbose);
        reason.addProperty("icon", "");
        n.addProperty("nid", e.get("id").getAsInt());
        n.addProperty("type", type);
        n.addProperty("title", show(e).get("title").getAsString());
        n.addProperty("text", show(e).get("title").getAsString() + " on " + byId("channels", e.get("channel").getAsInt()).get("name").getAsString());
        n.add("reason", reason);
        o.add("notification", n);
        return o;
    }

    private static List<Integer> ints(JsonArray a) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement x : a) out.add(x.getAsInt());
        return out;
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String p : s.split(",")) if (!p.isEmpty()) out.add(p);
        return out;
    }

    private static String first(Map<String, List<String>> q, String k) {
        List<String> l = q.get(k);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
