/*
 * Builds and issues the HTTP requests for a video catalogue service: home page, new arrivals, hot
 * and suggested search keys, channel listings, albums, search, media details and episodes, actor
 * pages, comments, and the signed-in user's watch history and bookmarks. Each getX-style method
 * assembles an HttpRequest, appends shared device and country parameters, signs the path plus
 * query into an "opaque" parameter, and wraps the request in a NetExecutor Call with three
 * retries. Thin fetchX and loadX wrappers run that Call synchronously with load() or hand it a
 * callback with loadAsync. Account-bound calls also attach a session token, turn setup failures
 * into error Results, and retry once when handleAuthError sees an auth failure code.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;

import com.xiaomi.mitv.http.Call;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.HttpClient;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.http.ResultCode;
import com.xiaomi.mitv.phone.assistant.request.model.ActorDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.DeleteInfo;
import com.xiaomi.mitv.phone.assistant.request.model.HotKeyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MatchKeyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.PlayHistoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoAlbumInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoEpisodeInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoHomeInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;

import java.util.Random;

/**
 * Stateless holder of static request builders; all network state lives in the shared client
 * returned by HttpClientHolder.getClient().
 */
public final class VideoApi {
    /**
     * Path fragments appended to the host that newRequest picks; ALBUM_DETAIL_PATH, CHANNEL_PATH
     * and CELEBRITY_PATH end in a slash because an id or sub-path is concatenated straight onto
     * them, while the media detail and episode paths get an explicit "/" at the call site.
     */
    private static final String HOME_PATH = "/home2";
    private static final String NEW_ARRIVAL_PATH = "/rank/newarrive";
    private static final String HOT_KEYS_PATH = "/search/hotkeys";
    private static final String MATCH_KEYS_PATH = "/search/suggest";
    private static final String ALBUM_DETAIL_PATH = "/album/detail/";
    private static final String CHANNEL_PATH = "/channel/";
    private static final String SEARCH_PATH = "/search";
    private static final String VIDEO_INFO_PATH = "/media/detail";
    private static final String VIDEO_INFO_BOX_PATH = "/media/detail/box";
    private static final String VIDEO_EPISODE_PATH = "/media/videos";
    private static final String RECENT_HISTORY_PATH = "/user/history/recent";
    private static final String MY_HISTORY_PATH = "/user/history";
    private static final String ALL_BOOKMARK_PATH = "/user/bookmark/all";
    private static final String BOOKMARK_PATH = "/user/bookmark";
    private static final String HOT_COMMENT_PATH = "/epg/comment/program-query-hot";
    private static final String LATEST_COMMENT_PATH = "/epg/comment/program-query-latest";
    private static final String CELEBRITY_PATH = "/celebrity/";

    private static final String DEVICE_HASH = "";
    private static final String APP_VERSION = "";
    private static final String LANG_CODE = "";
    /**
     * COUNTRY_CODE and USER_KEY are attached to every request built in this class except the
     * comment queries, which use their own parameter set.
     */
    private static final String COUNTRY_CODE = "";
    private static final String USER_KEY = "";
    private static final String SOURCE = "";

    /**
     * Catalogue home page request; the caller decides whether to run it with load() or loadAsync,
     * as loadHome and fetchHome do.
     */
    private static final Call<VideoHomeInfo> getHome(final Context context, int appId) {
        HttpRequest request = newRequest(HOME_PATH);

        request.addParam("", appId);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        // The signature covers the path and the query built from every parameter added so far, so
        // "opaque" must be added last; a parameter added after this line would travel unsigned,
        // and changing the order or values above changes the signature.
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        // Three retries are configured on the executor before createCall, so the returned Call
        // deserialises the response body into VideoHomeInfo.
        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(VideoHomeInfo.class);
    }

    /**
     * Paged new-arrivals listing limited by a fixed "day" value of 7; page and size go to the
     * server unchanged, so any range checking is the server's.
     */
    private static final Call<VideoInfoCollection> getNewArrivals(Context context,
                                                                   int page, int size, int appId) {
        HttpRequest request = newRequest(NEW_ARRIVAL_PATH);

        request.addParam("page", page);
        request.addParam("size", size);
        request.addParam("day", 7);
        request.addParam("", appId);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(VideoInfoCollection.class);
    }

    /**
     * Same request as getNewArrivals with the page size fixed at 30, executed at once with load(),
     * so this returns only after the Result is available.
     */
    private static Result<VideoInfoCollection> fetchNewArrivals(Context context, int page, int appId) {
        HttpRequest request = newRequest(NEW_ARRIVAL_PATH);

        request.addParam("page", page);
        request.addParam("size", 30);
        request.addParam("day", 7);
        request.addParam("", appId);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(VideoInfoCollection.class)
                .load();
    }

    /**
     * Hot search keywords; src is sent as its own "src" parameter, and fetchHotKeys passes null
     * for it.
     */
    public static final Call<HotKeyInfo> getHotKeys(Context context, int appId,
            String src) {
        HttpRequest request = newRequest(HOT_KEYS_PATH);

        request.addParam("", appId);
        request.addParam("src", src);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(HotKeyInfo.class);
    }

    /**
     * Synchronous variant that supplies no source, returning the finished Result.
     */
    private static Result<HotKeyInfo> fetchHotKeys(Context context, int appId) {
        return getHotKeys(context, appId, (String) null).load();
    }

    /**
     * Asynchronous suggestion lookup; the callback receives the Result once getMatchKeys' call
     * completes.
     */
    private static void loadMatchKeys(Context context, int appId, String key,
            Callback<Result<MatchKeyInfo>> callback) {
        getMatchKeys(context, appId, key).loadAsync(callback);
    }

    /**
     * Search-suggestion request for a partial key typed by the user, signed like the other
     * catalogue requests.
     */
    public static final Call<MatchKeyInfo> getMatchKeys(Context context, int appId, String key) {
        HttpRequest request = newRequest(MATCH_KEYS_PATH);

        request.addParam("", appId);
        request.addParam("", key);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(MatchKeyInfo.class);
    }

    private static Result<MatchKeyInfo> fetchMatchKeys(Context context, int appId, String key) {
        return getMatchKeys(context, appId, key).load();
    }

    private static void loadHotKeys(Context context, int appId, String src,
            Callback<Result<HotKeyInfo>> callback) {
        getHotKeys(context, appId, src).loadAsync(callback);
    }

    /**
     * Public asynchronous entry for the home page; the callback receives the Result wrapping
     * VideoHomeInfo.
     */
    public static final void loadHome(final Context context, int appId,
            Callback<Result<VideoHomeInfo>> callback) {
        getHome(context, appId).loadAsync(callback);
    }

    private static Result<VideoHomeInfo> fetchHome(Context context, int appId) {
        return getHome(context, appId).load();
    }

    /**
     * Channel listing where path selects the channel after CHANNEL_PATH; the filter array is
     * flattened by DeviceUtils.join into one parameter value, and charge is passed through as
     * given.
     */
    public static final Call<VideoInfoCollection> getChannelVideos(Context context, int[] filter,
                                                                    int sub, int page, int size, int charge, String path) {
        HttpRequest request = newRequest(CHANNEL_PATH + path);

        request.addParam("", sub);
        request.addParam("page", page);
        request.addParam("size", size);
        request.addParam("charge", charge);
        request.addParam("", DeviceUtils.join(filter, ""));
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(VideoInfoCollection.class);
    }

    /**
     * Blocking variant that forwards every argument and returns the loaded Result.
     */
    private static Result<VideoInfoCollection> fetchChannelVideos(Context context, int[] filter,
                                                                  int sub, int page, int size, int charge, String path) {
        return getChannelVideos(context, filter, sub, page, size, charge, path).load();
    }

    /**
     * Asynchronous listing with the page size fixed at 30 and charge fixed at 0; for example, page
     * 2 asks the server for the second block of 30 items.
     */
    private static void loadChannelVideos(Context context,
                                          int[] filter, int sub, int page, String path,
                                          Callback<Result<VideoInfoCollection>> callback) {
        getChannelVideos(context, filter, sub, page, 30, 0, path).loadAsync(callback);
    }

    /**
     * Album detail request; albumId is appended directly to ALBUM_DETAIL_PATH, so it becomes the
     * last path segment.
     */
    public static final Call<VideoAlbumInfo> getAlbum(Context context, int sub, String albumId) {
        HttpRequest request = newRequest(ALBUM_DETAIL_PATH + albumId);

        request.addParam("", sub);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(VideoAlbumInfo.class);
    }

    private static Result<VideoAlbumInfo> fetchAlbum(Context context, int sub, String albumId) {
        return getAlbum(context, sub, albumId).load();
    }

    /**
     * Asynchronous album fetch; its appId argument is passed into getAlbum's sub slot.
     */
    private static void loadAlbum(Context context, int appId, String albumId,
    		Callback<Result<VideoAlbumInfo>> callback) {
        getAlbum(context, appId, albumId).loadAsync(callback);
    }

    /**
     * Full-text search with charge fixed at 0 and src_all fixed at 1 alongside the caller's own
     * source value.
     */
    private static final Call<VideoInfoCollection> getSearchVideos(Context context,
                                                                    String key, int page, int size, int appId, final String source) {
        HttpRequest request = newRequest(SEARCH_PATH);

        request.addParam("", key);
        request.addParam("page", page);
        request.addParam("size", size);
        request.addParam("charge", 0);
        request.addParam("", appId);
        request.addParam("src", source);
        request.addParam("src_all", 1);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(VideoInfoCollection.class);
    }

    /**
     * Public blocking search: builds the same signed call as loadSearchVideos and returns once the
     * Result is ready.
     */
    public static final Result<VideoInfoCollection> searchVideos(Context context,
                                                                 String key, int page, int size, int appId, String source) {
        return getSearchVideos(context, key, page, size, appId, source).load();
    }

    private static void loadSearchVideos(Context context,
                                         String key, int page, int size, int appId, String source,
                                         Callback<Result<VideoInfoCollection>> callback) {
        getSearchVideos(context, key, page, size, appId, source).loadAsync(callback);
    }

    /**
     * Media detail request; box picks between two endpoints, for example box=true with id "42"
     * gives "/media/detail/box/42" and box=false gives "/media/detail/42".
     */
    public static final Call<VideoDetailInfo> getVideoDetail(Context context, final int sub, final String id,
    		boolean box) {
        HttpRequest request = newRequest((box ? VIDEO_INFO_BOX_PATH : VIDEO_INFO_PATH ) + "/" + id);

        request.addParam("", sub);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(VideoDetailInfo.class);
    }

    private static Result<VideoDetailInfo> fetchVideoDetail(Context context, int sub, String id, boolean box) {
        return getVideoDetail(context, sub, id, box).load();
    }

    private static void loadVideoDetail(Context context, final int sub,
    		final String id, boolean box,
    		Callback<Result<VideoDetailInfo>> callback) {
        getVideoDetail(context, sub, id, box).loadAsync(callback);
    }

    /**
     * Episode list for a media id, appended after VIDEO_EPISODE_PATH and a slash.
     */
    public static final Call<VideoEpisodeInfo> getVideoEpisodes(Context context, int sub,
                                                                 String id) {
        HttpRequest request = newRequest(VIDEO_EPISODE_PATH + "/" + id);

        request.addParam("", sub);
        long source = -1L;
        if (source >= 0) {
            request.addParam("source", source);
        }
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(VideoEpisodeInfo.class);
    }

    private static Result<VideoEpisodeInfo> fetchVideoEpisodes(Context context, int sub, String id) {
        return getVideoEpisodes(context, sub, id).load();
    }

    private static void loadVideoEpisodes(Context context, int sub, String id,
                          Callback<Result<VideoEpisodeInfo>> callback) {
        getVideoEpisodes(context, sub, id).loadAsync(callback);
    }

    /**
     * Recent play history for the signed-in account; throws IllegalArgumentException when there is
     * no account or no session token, and getPlayHistory turns that into an error Result.
     */
    private static final Call<PlayHistoryInfo[]> getHistoryRequest(Context context,
            int category) throws IllegalArgumentException {
        if (AccountHelper.getAccount() == null) {
            throw new IllegalArgumentException("no account");
        }
        // Built directly with HTTPS instead of via newRequest, so this request ignores
        // ServerConfig.isTestEnv().
        HttpRequest request = new HttpRequest.Builder("", RECENT_HISTORY_PATH)
                .scheme(HttpRequest.Scheme.HTTPS).build();

        request.addParam("", category);
        request.addParam("charge", 0);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);

        // The token is fetched after the query is assembled and before signing, because its access
        // token and security value are the signing inputs.
        AuthToken token = AccountHelper.getAccountSession(context, "");
        if (token == null) {
            throw new IllegalArgumentException("get token failed");
        }
        String opaque = DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                token.accessToken, token.security);
        // The token parameter is added after the signature is computed, so it is not part of the
        // signed query string.
        request.addParam("token", token.accessToken);
        request.addParam("opaque", opaque);

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(PlayHistoryInfo[].class);
    }

    /**
     * Loads history synchronously and, if handleAuthError reports code 18 or 23, builds a fresh
     * request (fetching the session again) and loads it once more; the second Result is returned
     * as is, even if it fails too. A thrown IllegalArgumentException becomes a SERVER_ERROR Result
     * carrying "no account" or "get token failed", so callers never see the exception.
     */
    public static final Result<PlayHistoryInfo[]> getPlayHistory(Context context, int category) {
        Result<PlayHistoryInfo[]> result;
        try {
            result = getHistoryRequest(context, category).load();
            if (handleAuthError(context, result)) {
                result = getHistoryRequest(context, category).load();
            }
        } catch (IllegalArgumentException e) {
            result = Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
        return result;
    }

    /**
     * All bookmarks for the signed-in account; same account, token and signing sequence as
     * getHistoryRequest, and it also decodes to PlayHistoryInfo[].
     */
    private static final Call<PlayHistoryInfo[]> getBookmarkRequest(Context context,
            int category) throws IllegalArgumentException {
        if (AccountHelper.getAccount() == null) {
            throw new IllegalArgumentException("no account");
        }
        HttpRequest request = new HttpRequest.Builder("", ALL_BOOKMARK_PATH)
                .scheme(HttpRequest.Scheme.HTTPS).build();

        request.addParam("", category);
        request.addParam("charge", 0);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);

        AuthToken token = AccountHelper.getAccountSession(context, "");
        if (token == null) {
            throw new IllegalArgumentException("get token failed");
        }
        String opaque = DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                token.accessToken, token.security);
        request.addParam("token", token.accessToken);
        request.addParam("opaque", opaque);

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(PlayHistoryInfo[].class);
    }

    /**
     * Same one-retry-on-auth-error and exception-to-Result handling as getPlayHistory, applied to
     * the bookmark request.
     */
    public static final Result<PlayHistoryInfo[]> getBookmarks(Context context, int category) {
        Result<PlayHistoryInfo[]> result;
        try {
            result = getBookmarkRequest(context, category).load();
            if (handleAuthError(context, result)) {
                result = getBookmarkRequest(context, category).load();
            }
        } catch (IllegalArgumentException e) {
            result = Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
        return result;
    }

    /**
     * POSTs one history entry: trace becomes the request body while media and category travel as
     * query parameters, so only the query, not the body, goes into the signature.
     */
    private static final Call<String> postHistory(Context context, String media,
            int category, String trace) throws IllegalArgumentException {
        if (AccountHelper.getAccount() == null) {
            throw new IllegalArgumentException("no account");
        }
        HttpRequest request = new HttpRequest.Builder("", MY_HISTORY_PATH)
                .scheme(HttpRequest.Scheme.HTTPS).method(HttpRequest.Method.POST).body(trace).build();

        request.addParam("charge", 0);
        request.addParam("media", media);
        request.addParam("", category);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);

        AuthToken token = AccountHelper.getAccountSession(context, "");
        if (token == null) {
            throw new IllegalArgumentException("get token failed");
        }
        String opaque = DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                token.accessToken, token.security);
        request.addParam("token", token.accessToken);
        request.addParam("opaque", opaque);

        // asString() keeps the raw response text, which is why handleAuthError parses a status out
        // of String payloads.
        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .asString();
    }

    /**
     * Public save of a history entry; on an auth error code the whole request, token included, is
     * rebuilt before the single retry.
     */
    public static final Result<String> saveHistory(Context context,
            String media, int category, String trace) {
        Result<String> result;
        try {
            result = postHistory(context, media, category, trace).load();
            if (handleAuthError(context, result)) {
                result = postHistory(context, media, category, trace).load();
            }
        } catch (IllegalArgumentException e) {
            result = Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
        return result;
    }

    /**
     * POSTs a bookmark with the same body, parameter and signing layout as postHistory but against
     * BOOKMARK_PATH.
     */
    private static final Call<String> postBookmark(Context context,
            String media, int category, String trace) throws IllegalArgumentException {
        if (AccountHelper.getAccount() == null) {
            throw new IllegalArgumentException("no account");
        }
        HttpRequest request = new HttpRequest.Builder("", BOOKMARK_PATH)
                .scheme(HttpRequest.Scheme.HTTPS).method(HttpRequest.Method.POST).body(trace).build();

        request.addParam("charge", 0);
        request.addParam("media", media);
        request.addParam("", category);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);

        AuthToken token = AccountHelper.getAccountSession(context, "");
        if (token == null) {
            throw new IllegalArgumentException("get token failed");
        }
        String opaque = DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                token.accessToken, token.security);
        request.addParam("token", token.accessToken);
        request.addParam("opaque", opaque);

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .asString();
    }

    /**
     * Public bookmark add with one retry after an auth error and setup failures reported as
     * SERVER_ERROR Results.
     */
    public static final Result<String> addBookmark(Context context,
            String media, int category, String trace) {
        Result<String> result;
        try {
            result = postBookmark(context, media, category, trace).load();
            if (handleAuthError(context, result)) {
                result = postBookmark(context, media, category, trace).load();
            }
        } catch (IllegalArgumentException e) {
            result = Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
        return result;
    }

    /**
     * DELETE against BOOKMARK_PATH; every media id in the array is joined by DeviceUtils.join into
     * a single "medias" parameter so one request removes them all.
     */
    private static final Call<DeleteInfo> deleteBookmarkRequest(Context context, String[] medias)
            throws IllegalArgumentException {
        if (AccountHelper.getAccount() == null) {
            throw new IllegalArgumentException("no account");
        }
        HttpRequest request = new HttpRequest.Builder("", BOOKMARK_PATH)
                .scheme(HttpRequest.Scheme.HTTPS).method(HttpRequest.Method.DELETE).build();

        request.addParam("charge", 0);
        request.addParam("medias", DeviceUtils.join(medias, ""));
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);

        AuthToken token = AccountHelper.getAccountSession(context, "");
        if (token == null) {
            throw new IllegalArgumentException("get token failed");
        }
        String opaque = DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                token.accessToken, token.security);
        request.addParam("token", token.accessToken);
        request.addParam("opaque", opaque);

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(DeleteInfo.class);
    }

    /**
     * Public bulk bookmark removal; the retry rebuilds the request from the same medias array.
     */
    public static final Result<DeleteInfo> deleteBookmarks(Context context,
            String[] medias) {
        Result<DeleteInfo> result;
        try {
            result = deleteBookmarkRequest(context, medias).load();
            if (handleAuthError(context, result)) {
                result = deleteBookmarkRequest(context, medias).load();
            }
        } catch (IllegalArgumentException e) {
            result = Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
        return result;
    }

    /**
     * DELETE against MY_HISTORY_PATH with the same joined "medias" parameter and token signing as
     * deleteBookmarkRequest.
     */
    private static final Call<DeleteInfo> deleteHistoryRequest(Context context, String[] medias)
            throws IllegalArgumentException {
        if (AccountHelper.getAccount() == null) {
            throw new IllegalArgumentException("no account");
        }
        HttpRequest request = new HttpRequest.Builder("", MY_HISTORY_PATH)
                .scheme(HttpRequest.Scheme.HTTPS).method(HttpRequest.Method.DELETE).build();

        request.addParam("charge", 0);
        request.addParam("medias", DeviceUtils.join(medias, ""));
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);

        AuthToken token = AccountHelper.getAccountSession(context, "");
        if (token == null) {
            throw new IllegalArgumentException("get token failed");
        }
        String opaque = DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                token.accessToken, token.security);
        request.addParam("token", token.accessToken);
        request.addParam("opaque", opaque);

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(DeleteInfo.class);
    }

    /**
     * Public bulk history removal with the same single retry and exception handling as the other
     * account calls.
     */
    public static final Result<DeleteInfo> deleteHistory(Context context,
            String[] medias) {
        Result<DeleteInfo> result;
        try {
            result = deleteHistoryRequest(context, medias).load();
            if (handleAuthError(context, result)) {
                result = deleteHistoryRequest(context, medias).load();
            }
        } catch (IllegalArgumentException e) {
            result = Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
        return result;
    }

    /**
     * Comment page for a program, from the hot or the latest endpoint depending on hot; current is
     * the page number and total the page size, so current=2 and total=10 request the second page
     * of ten comments.
     */
    public static final Call<VideoComment[]> getVideoComments(Context context, boolean hot,
    		String pid, int category, int current, int total) {
        String path = hot ? HOT_COMMENT_PATH : LATEST_COMMENT_PATH;
        HttpRequest request = new HttpRequest.Builder("", path)
                .scheme(HttpRequest.Scheme.HTTPS).build();

        request.addParam("programid", pid);
        request.addParam("type", 1);
        // The user id comes from the stored user key, so the request is still built with no
        // signed-in account.
        request.addParam("userid", AccountHelper.getStoredUserKey());
        request.addParam("", category);
        request.addParam("pagesize", total);
        request.addParam("pagenum", current);
        // A fresh random nonce and a timestamp in whole seconds are added before signing, so each
        // call produces a different signature even for identical arguments.
        request.addParam("nonce", new Random().nextInt());
        request.addParam("", System.currentTimeMillis() / 1000L);
        // This request gets its own TLS SSL context, set before the call is handed to NetExecutor.
        request.setSslContext(HttpRequest.createSslContext("TLS"));
        // Signed with the same fixed key arguments as the catalogue requests, not with session
        // credentials.
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .setRetryCount(3)
                .createCall(VideoComment[].class);
    }

    /**
     * Public asynchronous loader; it always asks for the latest comments, never the hot list.
     */
    public static final void loadVideoComments(Context context, String pid, int category,
    		int current, int total, Callback<Result<VideoComment[]>> callback) {
        getVideoComments(context, false, pid, category, current, total).loadAsync(callback);
    }

    /**
     * Hot comments, always the first page of 10.
     */
    private static void loadHotComments(Context context, String pid, int category,
    		Callback<Result<VideoComment[]>> callback) {
        getVideoComments(context, true, pid, category, 1, 10).loadAsync(callback);
    }

    /**
     * Actor detail request; the numeric actorId is appended to CELEBRITY_PATH as the last path
     * segment.
     */
    public static final Call<ActorDetailInfo> getActorDetail(Context context, int sub, int actorId) {
        HttpRequest request = newRequest(CELEBRITY_PATH + actorId);

        request.addParam("", sub);
        request.addParam("device", DeviceUtils.getDeviceHash(context));
        request.addParam("sdk", 1);
        request.addParam("cc", COUNTRY_CODE);
        request.addParam("", USER_KEY);
        request.addParam("feature", 1);
        request.addParam("opaque",
                DeviceUtils.signRequest(request.getPath() + "" + HttpClient.buildQuery(request.getParams()),
                "", ""));

        return new NetExecutor(context, request, HttpClientHolder.getClient())
                .load()
                .setRetryCount(3)
                .createCall(ActorDetailInfo.class);
    }

    private static Result<ActorDetailInfo> fetchActorDetail(Context context, int sub, int actorId) {
        return getActorDetail(context, sub, actorId).load();
    }

    private static void loadActorDetail(Context context, int sub, int actorId,
    		Callback<Result<ActorDetailInfo>> callback) {
        getActorDetail(context, sub, actorId).loadAsync(callback);
    }

    /**
     * Picks the host for catalogue requests: in the test environment a fixed test host with the
     * builder's default scheme, otherwise HTTPS.
     */
    public static HttpRequest newRequest(String path) {
        return ServerConfig.isTestEnv()
                ? new HttpRequest.Builder("api.example", path).build()
                : new HttpRequest.Builder("", path).scheme(HttpRequest.Scheme.HTTPS)
                .build();
    }

    private static String toUrl(HttpRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append(request.getScheme()).append("://").append(request.getHost());
        if (request.getPort() != 80) {
            builder.append(":").append(request.getPort());
        }
        builder.append(request.getPath()).append("?").append(HttpClient.buildQuery(request.getParams()));
        return builder.toString();
    }

    // On error code 18 or 23 the cached token is invalidated and the caller should retry once.
    private static final boolean handleAuthError(Context context, Result result) {
        // Returns true whenever the code matches, even if no token could be read, so the caller's
        // retry then either succeeds or fails in request setup with "get token failed".
        boolean handled = false;
        int code;
        // String payloads come from asString() calls, where the status sits in the body text;
        // typed payloads use the Result's own code.
        if (result.getData() instanceof String) {
            code = DeviceUtils.parseStatus(result.getData().toString());
        } else {
            code = result.getCode();
        }
        if (code == 23 || code == 18) {
            // The current session token string is handed to setExtToken on the account helper
            // class, so the retried request reads the session again through getAccountSession.
            AuthToken token = AccountHelper.getAccountSession(context, "");
            if (token != null) {
                com.evlerio.util.XiaomiAccountHelper.setExtToken(context, token.getTokenString());
            }
            handled = true;
        }
        return handled;
    }

    private static final boolean isAuthError(Result result) {
        int code;
        if (result.getData() instanceof String) {
            code = DeviceUtils.parseStatus(result.getData().toString());
        } else {
            code = result.getCode();
        }
        return code == 23 || code == 18;
    }
}
