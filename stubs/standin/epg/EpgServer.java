package standin.epg;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the CN programme guide's servers (EPG API, the dynamic home blocks, comments, the TV
 * media lookup) on 127.0.0.1. It answers from our own small data set, stubs/data/epg/guide.json:
 * lineups, channels, programmes and each channel's daily slots, from which it builds the events of
 * the week around the time of the request (times in seconds), filtered by the request's lineup,
 * channel, category, keyword and page. Comments and votes posted to it are kept in memory. Replies
 * are {"status": 0, "data": ...}. On the same host (the one the CN app reaches) the IR code server's
 * paths under /controller/ are answered by an IrCodeServer of its own.
 */
public final class EpgServer {
    private static final long DAY = 24L * 3600 * 1000;
    private final HttpServer server;
    private final JsonObject guide;
    private final Gson gson = new Gson();
    private final List<JsonObject> comments = new ArrayList<>();
    /** Each request's path and query, in order, for tests to check what the app asked. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private EpgServer(JsonObject guide) throws IOException {
        this.guide = guide;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/controller/", this::controller);
        server.start();
    }

    public static EpgServer start() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/data/epg/guide.json"), StandardCharsets.UTF_8)) {
            return new EpgServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (codes != null) {
            codes.stop();
        }
    }

    private standin.remotes.IrCodeServer codes;

    /** The IR code server's paths, on the host the app reaches (ServerConfig's one setting): the IR code stand-in answers them. */
    private void controller(HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (codes == null) {
                codes = standin.remotes.IrCodeServer.start();
            }
        }
        codes.handle(exchange);
    }

    public synchronized List<JsonObject> comments() {
        return new ArrayList<>(comments);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        }
        JsonElement data;
        try {
            data = answer(path, q, body);
        } catch (RuntimeException e) {
            data = null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", data == null ? 404 : 0);
        if (data != null) {
            reply.add("data", data);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonElement answer(String path, Map<String, String> q, String body) {
        String lineup = "null".equals(q.get("lineup")) ? null : q.get("lineup"); // no box picked yet: the whole guide
        if (lineup != null && path.equals("/controllers/home")) {
            // the home URL glues the partner flag to the lineup id ("1001true")
            lineup = lineup.replaceFirst("(true|false)$", "");
        }
        switch (path) {
            case "/epg/lineup":
                JsonObject lineups = new JsonObject();
                lineups.add("provinces", guide.get("provinces"));
                return lineups;
            case "/epg/config":
                return guide.get("config");
            case "/epg/lineup/info":
                return operator(q.get("id"));
            case "/epg/channels":
            case "/epg/search/channels":
                return page(channels(lineup), q);
            case "/epg/channel/events":
                return week(channel(q.get("channel")));
            case "/epg/category/events": {
                JsonArray events = new JsonArray();
                // the app's tabs ask for a broad category (movie, tvshow) and the genre within it (sports, news, ...),
                // which the data set keeps as each programme's category
                String wanted = q.get("genre") == null || "null".equals(q.get("genre")) ? q.get("category") : q.get("genre");
                for (JsonObject event : today(lineup)) {
                    if (wanted.equals(event.get("category").getAsString()) && event.get("end").getAsLong() > now()) {
                        events.add(event);
                    }
                }
                return counted(events, q);
            }
            case "/epg/events": {
                JsonObject all = new JsonObject();
                all.addProperty("_id", 1);
                JsonArray list = new JsonArray();
                for (JsonElement c : channels(lineup)) {
                    JsonObject ch = c.getAsJsonObject().deepCopy();
                    JsonArray events = new JsonArray();
                    for (JsonObject event : day(ch, 0)) {
                        if (event.get("end").getAsLong() > now() && events.size() < 2) {
                            events.add(event);
                        }
                    }
                    ch.add("events", events);
                    list.add(ch);
                }
                all.add("channel", list);
                return all;
            }
            case "/epg/stat/top":
                return hotNow(lineup);
            case "/epg/program/detail":
                return program(q.get("program"), q);
            case "/epg/program/detail-by-event-id":
                if (programById(q.get("channel")) != null) { // the detail page sends the programme's id in this place
                    return program(q.get("channel"), q);
                }
                for (JsonElement event : week(channel(q.get("channel")))) {
                    for (JsonElement e : event.getAsJsonObject().getAsJsonArray("data")) {
                        if (e.getAsJsonObject().get("_id").getAsString().equals(q.get("event"))) {
                            return program(e.getAsJsonObject().get("program").getAsString(), q);
                        }
                    }
                }
                return null;
            case "/epg/search/programs":
            case "/epg/search/tips": {
                JsonArray found = new JsonArray();
                String keyword = q.get("keyword");
                for (JsonElement p : guide.getAsJsonArray("programs")) {
                    String title = p.getAsJsonObject().get("title").getAsString();
                    boolean hot = guide.getAsJsonArray("hot").contains(p.getAsJsonObject().get("_id"));
                    if (keyword == null ? hot : path.endsWith("tips") ? title.startsWith(keyword) : title.contains(keyword)) {
                        found.add(p);
                    }
                }
                return counted(found, q);
            }
            case "/epg/rcepg/home": {
                JsonObject home = new JsonObject();
                JsonArray banner = new JsonArray();
                for (JsonElement e : hotNow(lineup)) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("banner_poster", "");
                    banner.add(b);
                }
                home.add("banner", banner);
                home.add("hot_program", hotNow(lineup));
                home.add("channel", channels(lineup));
                home.add("config", guide.get("config"));
                return home;
            }
            case "/tv/live/media": {
                JsonArray media = new JsonArray();
                for (JsonElement p : guide.getAsJsonArray("programs")) {
                    JsonObject program = p.getAsJsonObject();
                    if (program.has("mediaid") && program.get("title").getAsString().equals(q.get("medianame"))) {
                        JsonObject info = new JsonObject();
                        info.add("mediaid", program.get("mediaid"));
                        info.add("category", program.get("category"));
                        JsonArray cps = new JsonArray();
                        cps.add(1);
                        info.add("cplist", cps);
                        media.add(info);
                    }
                }
                return media;
            }
            case "/controllers/home": { // the home, or the page of the given id; a paged request gets its rows' page
                JsonObject home = guide.getAsJsonObject("home").deepCopy();
                if (q.get("id") != null) {
                    home = new JsonObject();
                    home.add("blocks", new JsonArray());
                    for (JsonElement page : guide.getAsJsonArray("pages")) {
                        if (page.getAsJsonObject().get("id").getAsString().equals(q.get("id"))) {
                            home.getAsJsonArray("blocks").add(page.deepCopy());
                        }
                    }
                    if (home.getAsJsonArray("blocks").size() == 0) {
                        return null;
                    }
                }
                if (q.containsKey("page_size")) {
                    JsonObject top = home.getAsJsonArray("blocks").get(0).getAsJsonObject();
                    int size = Integer.parseInt(q.get("page_size"));
                    JsonObject page = new JsonObject();
                    page.addProperty("page_num", Integer.parseInt(q.getOrDefault("page_num", "1")));
                    page.addProperty("total", (top.getAsJsonArray("blocks").size() + size - 1) / size);
                    top.add("blocks", page(top.getAsJsonArray("blocks"), Map.of("pagesize", q.get("page_size"), "pagenum", page.get("page_num").getAsString())));
                    top.add("page", page);
                }
                return homeBlocks(lineup, home);
            }
            case "/epg/comment/save-comment": {
                JsonObject comment = JsonParser.parseString(body).getAsJsonObject();
                comment.addProperty("_id", "cm" + (comments.size() + 1));
                comment.addProperty("create_time", System.currentTimeMillis());
                comment.addProperty("agree_count", 0);
                comment.addProperty("disagree_count", 0);
                comments.add(comment);
                return comment;
            }
            case "/epg/comment/vote-comment":
                for (JsonObject comment : comments) {
                    if (comment.get("_id").getAsString().equals(q.get("commentid"))) {
                        String key = "Y".equals(q.get("agree")) ? "agree_count" : "disagree_count";
                        comment.addProperty(key, comment.get(key).getAsInt() + 1);
                        return comment;
                    }
                }
                return null;
            case "/epg/comment/program-query-latest":
            case "/epg/comment/program-query-hot":
            case "/epg/comment/user-query-latest": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject comment : comments) {
                    String key = path.contains("user") ? "owner_id" : "programid";
                    String want = path.contains("user") ? q.get("userid") : q.get("programid");
                    if (comment.has(key) && comment.get(key).getAsString().equals(want)) {
                        list.add(0, comment);
                    }
                }
                if (path.endsWith("hot")) {
                    list.sort((a, b) -> b.get("agree_count").getAsInt() - a.get("agree_count").getAsInt());
                }
                JsonArray array = new JsonArray();
                for (JsonObject comment : list) { // each with the count of all matches, which the lists' titles read
                    JsonObject item = comment.deepCopy();
                    item.addProperty("count", list.size());
                    array.add(item);
                }
                return page(array, q);
            }
            case "/epg/comment/user-query-latest-reply":
            case "/epg/comment/user-query-latest-sys-notification":
                return notifications(path.endsWith("reply"), q.get("userid"), Long.parseLong(q.getOrDefault("last_query_time", "0")));
            case "/epg/comment/user-query-latest-reply-count":
                return replyCount(q.get("userid"));
            default:
                return null;
        }
    }

    /**
     * The user's notifications since the last query: the replies to the user's comments (each with the comment it
     * answers), or as system notices the user's own comments that were published; with the counts and the new query time.
     */
    private JsonObject notifications(boolean replies, String user, long since) {
        JsonArray list = new JsonArray();
        int total = 0;
        for (JsonObject comment : comments) {
            JsonObject mine = replies ? null : comment;
            for (JsonObject other : comments) {
                if (replies && other.get("_id").getAsString().equals(comment.get("i_reply_comment_id").getAsString())) {
                    mine = other;
                }
            }
            if (mine == null || !mine.get("owner_id").getAsString().equals(user)) {
                continue;
            }
            total++;
            if (comment.get("create_time").getAsLong() <= since) {
                continue;
            }
            JsonObject item = comment.deepCopy();
            if (replies) { // the reply, then the user's comment that it answers
                JsonArray history = new JsonArray();
                for (JsonObject said : new JsonObject[] {comment, mine}) {
                    JsonObject pair = new JsonObject();
                    pair.addProperty("reply_user_nickname", said == comment ? comment.get("owner_nickname").getAsString() : "");
                    pair.addProperty("user_nickname", mine.get("owner_nickname").getAsString());
                    pair.addProperty("content", said.get("text_content").getAsString());
                    history.add(pair);
                }
                item.add("history_comment", history);
                item.addProperty("program_poster", ""); // the programme's poster, as its events carry it (day): the guide has no art
            } else {
                item = new JsonObject();
                item.addProperty("_id", "sn" + comment.get("_id").getAsString());
                item.addProperty("content", comment.get("program_name").getAsString() + ": " + comment.get("text_content").getAsString());
                item.addProperty("create_time", comment.get("create_time").getAsLong());
            }
            list.add(item);
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", user);
        String kind = replies ? "reply_comment" : "sys_notification";
        notification.add(replies ? "new_reply_comments" : "new_sys_notifications", list);
        notification.addProperty("total_" + kind + "_count", total);
        notification.addProperty("new_" + kind + "_count", list.size());
        notification.addProperty(replies ? "last_query_time" : "last_query_sys_notification_time", System.currentTimeMillis());
        if (replies) {
            read.put(user, notification.get("last_query_time").getAsLong());
        }
        return notification;
    }

    /** When each user last fetched the replies to their comments: the reply count counts the replies since. */
    private final Map<String, Long> read = new HashMap<>();

    /** The count of the replies to the user's comments that came since the user last fetched them, with that time. */
    private JsonObject replyCount(String user) {
        long since = read.getOrDefault(user, 0L);
        int count = 0;
        for (JsonObject reply : comments) {
            for (JsonObject mine : comments) {
                if (mine.get("_id").getAsString().equals(reply.get("i_reply_comment_id").getAsString())
                        && mine.get("owner_id").getAsString().equals(user) && reply.get("create_time").getAsLong() > since) {
                    count++;
                }
            }
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", user);
        notification.addProperty("new_reply_comment_count", count);
        notification.addProperty("last_query_time", since);
        return notification;
    }

    private JsonObject operator(String id) {
        for (JsonElement p : guide.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                for (JsonElement o : c.getAsJsonObject().getAsJsonArray("operators")) {
                    if (o.getAsJsonObject().get("_id").getAsString().equals(id)) {
                        return o.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonArray channels(String lineup) {
        JsonArray list = new JsonArray();
        for (JsonElement c : guide.getAsJsonArray("channels")) {
            if (lineup == null || c.getAsJsonObject().getAsJsonArray("lineups").contains(new JsonPrimitive(lineup))) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject channel(String id) {
        for (JsonElement c : guide.getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject programById(String id) {
        for (JsonElement p : guide.getAsJsonArray("programs")) {
            if (p.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** Seconds, as the guide's event times are. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long midnight(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + dayOffset * DAY;
    }

    private static long minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return (Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1])) * 60 * 1000;
    }

    /** The channel's events of the day dayOffset days from today, from its daily slots. */
    private List<JsonObject> day(JsonObject channel, int dayOffset) {
        List<JsonObject> events = new ArrayList<>();
        JsonArray slots = guide.getAsJsonObject("schedule").getAsJsonArray(channel.get("_id").getAsString());
        int channelIndex = 0;
        while (!guide.getAsJsonArray("channels").get(channelIndex).equals(channel)) {
            channelIndex++;
        }
        for (int i = 0; i < slots.size(); i++) {
            JsonArray slot = slots.get(i).getAsJsonArray();
            JsonObject program = programById(slot.get(2).getAsString());
            JsonObject event = new JsonObject();
            event.addProperty("_id", (dayOffset + 1) * 10000 + channelIndex * 100 + i + 1);
            event.addProperty("channel", channel.get("name").getAsString());
            event.addProperty("name", program.get("title").getAsString());
            event.addProperty("category", program.get("category").getAsString());
            event.addProperty("start", (midnight(dayOffset) + minutes(slot.get(0).getAsString())) / 1000);
            event.addProperty("end", (midnight(dayOffset) + minutes(slot.get(1).getAsString())) / 1000);
            event.addProperty("number", channel.get("number").getAsString());
            event.addProperty("program", program.get("_id").getAsString());
            event.addProperty("poster", "");
            events.add(event);
        }
        return events;
    }

    private JsonArray week(JsonObject channel) {
        JsonArray days = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int d = 0; d < 7; d++) {
            JsonObject one = new JsonObject();
            one.addProperty("date", format.format(midnight(d)));
            JsonArray data = new JsonArray();
            day(channel, d).forEach(data::add);
            one.add("data", data);
            days.add(one);
        }
        return days;
    }

    private List<JsonObject> today(String lineup) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement c : channels(lineup)) {
            events.addAll(day(c.getAsJsonObject(), 0));
        }
        return events;
    }

    private JsonObject onAir(JsonObject channel) {
        for (JsonObject event : day(channel, 0)) {
            if (event.get("start").getAsLong() <= now() && now() < event.get("end").getAsLong()) {
                return event;
            }
        }
        return null;
    }

    /** The events on air now of the hot programmes, in the hot list's order. */
    private JsonArray hotNow(String lineup) {
        JsonArray top = new JsonArray();
        for (JsonElement hot : guide.getAsJsonArray("hot")) {
            for (JsonElement c : channels(lineup)) {
                JsonObject event = onAir(c.getAsJsonObject());
                if (event != null && event.get("program").getAsString().equals(hot.getAsString())) {
                    top.add(event);
                }
            }
        }
        return top;
    }

    private JsonObject program(String id, Map<String, String> q) {
        JsonObject program = programById(id);
        if (program == null) {
            return null;
        }
        program = program.deepCopy();
        JsonArray events = new JsonArray();
        for (JsonElement c : guide.getAsJsonArray("channels")) {
            for (int d = 0; d < 7; d++) {
                for (JsonObject event : day(c.getAsJsonObject(), d)) {
                    if (event.get("program").getAsString().equals(id) && event.get("end").getAsLong() > now()) {
                        events.add(event);
                    }
                }
            }
        }
        program.add("events", page(events, q));
        return program;
    }

    /**
     * The dynamic home page: each channel block gets one item a channel, with what it shows now; an entry that
     * names a channel (a programme or channel entry) gets that channel's params and what it shows now.
     */
    private JsonObject homeBlocks(String lineup, JsonObject block) {
        for (JsonElement item : block.has("items") ? block.getAsJsonArray("items") : new JsonArray()) { // an entry naming a channel
            JsonObject target = item.getAsJsonObject().getAsJsonObject("target");
            if (target != null && target.getAsJsonObject("params").has("channel_id")) {
                onAirParams(channel(target.getAsJsonObject("params").get("channel_id").getAsString()), target.getAsJsonObject("params"));
            }
        }
        if (block.has("channels")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : block.getAsJsonArray("channels")) {
                JsonObject channel = channel(id.getAsString());
                if (lineup != null && !channel.getAsJsonArray("lineups").contains(new JsonPrimitive(lineup))) {
                    continue;
                }
                JsonObject params = onAirParams(channel, new JsonObject());
                JsonObject target = new JsonObject();
                target.addProperty("entity", "inside");
                params.addProperty("goto_activity", "channel");
                target.add("params", params);
                JsonObject hint = new JsonObject();
                hint.addProperty("left", channel.get("name").getAsString());
                JsonObject poster = new JsonObject();
                poster.addProperty("url", "");
                JsonObject images = new JsonObject();
                images.add("poster", poster);
                JsonObject item = new JsonObject();
                item.addProperty("title", channel.get("name").getAsString());
                item.addProperty("sub_title", params.get("program_name").getAsString());
                item.add("hint", hint);
                item.add("images", images);
                item.add("target", target);
                items.add(item);
            }
            block.remove("channels");
            block.add("items", items);
        }
        if (block.has("blocks")) {
            for (JsonElement child : block.getAsJsonArray("blocks")) {
                homeBlocks(lineup, child.getAsJsonObject());
            }
        }
        return block;
    }

    /** A card's params for the channel: the channel, and the programme and event it shows now. */
    private JsonObject onAirParams(JsonObject channel, JsonObject params) {
        JsonObject event = onAir(channel);
        params.addProperty("channel_id", channel.get("_id").getAsString());
        params.addProperty("channel_code", channel.get("code").getAsString());
        params.addProperty("channel_name", channel.get("name").getAsString());
        params.addProperty("channel_number", channel.get("number").getAsString());
        params.addProperty("program_id", event.get("program").getAsString());
        params.addProperty("program_name", event.get("name").getAsString());
        params.addProperty("program_poster", event.get("poster").getAsString());
        params.addProperty("category_name", event.get("category").getAsString());
        params.addProperty("event_id", event.get("_id").getAsInt());
        params.addProperty("program_start_time", event.get("start").getAsLong());
        params.addProperty("program_end_time", event.get("end").getAsLong());
        return params;
    }

    private static JsonArray page(JsonArray all, Map<String, String> q) {
        if (!q.containsKey("pagesize")) {
            return all;
        }
        int size = Integer.parseInt(q.get("pagesize"));
        int from = (Math.max(Integer.parseInt(q.getOrDefault("pagenum", "1")), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** The page the request asks for, with the count of all. */
    private static JsonObject counted(JsonArray all, Map<String, String> q) {
        JsonObject result = new JsonObject();
        result.addProperty("total", all.size());
        result.add("data", page(all, q));
        return result;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
