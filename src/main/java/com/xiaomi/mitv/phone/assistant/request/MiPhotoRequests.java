/*
 * Builds HTTP calls for a photo-sharing service: topic banners, hot topics, share listings,
 * comments, latest replies, reply counts, praise, comment posting and share posting. Each builder
 * creates an HttpRequest from HOST and a path constant, adds its parameters, then adds an "opaque"
 * value from DeviceUtils.signRequest. It wraps the request in a NetExecutor on the shared
 * HttpClientHolder client and returns a Call. Callers run that Call with load(), which returns a
 * Result, or with loadAsync(callback). The private load/sync methods are thin wrappers that fix
 * defaults, and submitShare adds one token-refresh retry.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;
import android.util.Base64;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.http.Call;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.HttpClient;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NameValue;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.http.ResultCode;
import com.xiaomi.mitv.http.SimpleNameValue;
import com.xiaomi.mitv.phone.assistant.request.model.HotTopicCollection;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotCommentCollection;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyCountInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.TopicBannerCollection;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and every method builds a new HttpRequest on each call, so no two Calls
 * share request state.
 */
public final class MiPhotoRequests {
    private static void loadTopicBanners(Context context, Callback<Result<TopicBannerCollection>> callback) {
        fetchTopicBanners(context).loadAsync(callback);
    }

    private static Result<TopicBannerCollection> syncTopicBanners(Context context) {
        return fetchTopicBanners(context).load();
    }

    /**
     * Returns a Call whose only added parameter is "opaque"; nothing else from the caller goes
     * into the request.
     */
    public static Call<TopicBannerCollection> fetchTopicBanners(Context context) {
        HttpRequest.Builder bannersBuilder = new HttpRequest.Builder(HOST, TOPICS_BANNER_PATH);

        HttpRequest req = bannersBuilder.build();
        // The signRequest input is the path, blankPath and HttpClient.buildQuery over the headers
        // at this moment, so a parameter added after this line would not be part of that input.
        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam1));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(TopicBannerCollection.class));
    }
    private static void loadHotTopics(Context context, Callback<Result<HotTopicCollection>> callback) {
        // Always asks for platform 1; use fetchHotTopics directly to query another platform.
        fetchHotTopics(context, 1).loadAsync(callback);
    }
    private static Result<HotTopicCollection> syncHotTopics(Context context, int platformId) {
        return fetchHotTopics(context, platformId).load();
    }
    public static Call<HotTopicCollection> fetchHotTopics(Context context, int platformId) {
        HttpRequest.Builder topicsBuilder = new HttpRequest.Builder(HOST, HOT_TOPICS_PATH);

        HttpRequest req = topicsBuilder.build();
        // The platform id is added before "opaque" is computed, so it is already present when the
        // header query is built for the signature input.
        req.addParam("", platformId);
        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam2));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(HotTopicCollection.class));
    }
    private static void loadSharesByMediaId(Context context, String mediaId, int pageIndex, Callback<Result<ScreenshotInfoCollection>> callback) {
        // Uses fixed defaults of 10 shares per page and 5 comments per share.
        fetchShareInfoByMediaId(context, mediaId, pageIndex, 10, 5).loadAsync(callback);
    }
    public static void loadShareInfo(Context context, String userId, int platform, int pageIndex, int source, String title, Callback<Result<ScreenshotInfoCollection>> callback) {
        // Public asynchronous entry point with the same defaults of 10 per page and 5 comments;
        // source picks the endpoint in buildShareInfoRequest.
        buildShareInfoRequest(context, userId, platform, pageIndex, 10, 5, source, title).loadAsync(callback);
    }
    private static Result<ScreenshotInfoCollection> fetchShareInfo(Context context, String userId, int platform, int pageIndex, int pageSize, int commentNumber, int source, String title) {
        return buildShareInfoRequest(context, userId, platform, pageIndex, pageSize, commentNumber, source, title).load();
    }
    private static Result<ScreenshotInfoCollection> syncShareInfoByMediaId(Context context, String miphotoId, int pageIndex, int pageSize, int commentNumber) {
        return fetchShareInfoByMediaId(context, miphotoId, pageIndex, pageSize, commentNumber).load();
    }
    /**
     * Queries shares for one media id with paging; every parameter is added before "opaque", which
     * is computed last.
     */
    public static Call<ScreenshotInfoCollection> fetchShareInfoByMediaId(Context context, String miphotoId, int pageIndex, int pageSize, int commentNumber) {

        HttpRequest.Builder shareBuilder = new HttpRequest.Builder(HOST, SHARE_MEDIAID_PATH);

        HttpRequest req = shareBuilder.build();
        req.addParam("media_id", miphotoId);
        req.addParam("page_number", pageIndex);
        req.addParam("page_size", pageSize);
        req.addParam("comment_number", commentNumber);
        req.addParam("key", "");

        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam3));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(ScreenshotInfoCollection.class));
    }

    private static Call<ScreenshotInfoCollection> buildShareInfoRequest(Context context, String userId, int platform, int pageIndex, int pageSize, int commentNumber, int source, String title){
        // Only source 1 selects the hot-share path; any other value, such as 0 or 2, falls through
        // to the general share path.
        String path = source == 1 ? SHARE_HOT_PATH : SHARE_PATH;
        HttpRequest.Builder shareBuilder = new HttpRequest.Builder(HOST, path);

        HttpRequest req = shareBuilder.build();
        // Title and user id are optional: a null value leaves the parameter out instead of sending
        // it, so each combination of nulls gives a different query string.
        if (title!= null) {
            req.addParam("title", title);
        }
        if (userId!= null) {
            req.addParam("user_id", userId);
        }
        req.addParam("page_number", pageIndex);
        req.addParam("page_size", pageSize);
        req.addParam("comment_number", commentNumber);
        req.addParam("", platform);
        req.addParam("key", "");

        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam3));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(ScreenshotInfoCollection.class));
    }

    private static void loadComments(Context context, String miphotoId, int pageIndex, Callback<Result<ScreenshotCommentCollection>> callback) {
        // Fixes the comment page size at 5.
        fetchShareComments(context, miphotoId, pageIndex, 5).loadAsync(callback);
    }
    private static Result<ScreenshotCommentCollection> syncShareComments(Context context, String miphotoId, int pageIndex, int pageSize) {
        return fetchShareComments(context, miphotoId, pageIndex, pageSize).load();
    }
    /**
     * Pages through the comments of one share; pageIndex and pageSize are passed through as given,
     * with no range check.
     */
    public static Call<ScreenshotCommentCollection> fetchShareComments(Context context, String miphotoId, int pageIndex, int pageSize) {
        // comment
        HttpRequest.Builder commentBuilder = new HttpRequest.Builder(HOST, COMMENT_QUERY_PATH);

        HttpRequest req = commentBuilder.build();
        req.addParam("", miphotoId);
        req.addParam("page_number", pageIndex);
        req.addParam("page_size", pageSize);
        req.addParam("key", "");
        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam3));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(ScreenshotCommentCollection.class));
    }

    private static void loadReplies(Context context, String userId, int pageIndex, int pageSize, Callback<Result<ScreenshotReplyInfoCollection>> callback) {
        // Passes 0L as the timestamp, so this path always requests from time zero rather than from
        // a last-update mark.
        fetchLatestReplies(context, userId, 0L, pageIndex, pageSize).loadAsync(callback);
    }
    private static Result<ScreenshotReplyInfoCollection> syncLatestReplies(Context context, String userId, long lastUpdate, int pageIndex, int pageSize) {
        return fetchLatestReplies(context, userId, lastUpdate, pageIndex, pageSize).load();
    }
    /**
     * Paged query for replies to a user, filtered by the lastUpdate timestamp; all parameters,
     * including "key", go in before "opaque".
     */
    public static Call<ScreenshotReplyInfoCollection> fetchLatestReplies(Context context, String userId, long lastUpdate, int pageIndex, int pageSize) {
        // latest
        HttpRequest.Builder latestBuilder = new HttpRequest.Builder(HOST, COMMENT_LATEST_PATH);

        HttpRequest req = latestBuilder.build();
        req.addParam("query_user_id", userId);
        req.addParam("timestamp", lastUpdate);
        req.addParam("page_size", pageSize);
        req.addParam("page_number", pageIndex);
        req.addParam("key", "");

        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam3));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(ScreenshotReplyInfoCollection.class));
    }

    private static void loadReplyCount(Context context, String userId, Callback<Result<ScreenshotReplyCountInfo>> callback) {
        buildReplyCountRequest(context, userId).loadAsync(callback);
    }
    private static Result<ScreenshotReplyCountInfo> fetchReplyCount(Context context, String userId) {
        return buildReplyCountRequest(context, userId).load();
    }
    /**
     * The path is a literal here instead of one of the path constants below.
     */
    private static Call<ScreenshotReplyCountInfo> buildReplyCountRequest(Context context, String userId) {
        // latest/num
        HttpRequest.Builder latestBuilder = new HttpRequest.Builder(HOST, "/miphoto/comment/latest/num");

        HttpRequest req = latestBuilder.build();
        req.addParam("query_user_id", userId);
        req.addParam("key", "");

        req.addParam("opaque", DeviceUtils.signRequest(req.getPath() +
                        blankPath +
                        HttpClient.buildQuery(req.getHeaders())
                        , "",
                        blankParam3));

        return (new NetExecutor(context, req, HttpClientHolder.getInstance()).createCall(ScreenshotReplyCountInfo.class));
    }

    private static void loadPraiseConfirm(Context context, String miphotoId, String userId, String userName, Callback<Result<String>> callback) {
        confirmPraise(context, miphotoId, userId, userName).loadAsync(callback);
    }
    private static Result<String> syncPraiseConfirm(Context context, String miphotoId, String userId, String userName) {
        return confirmPraise(context, miphotoId, userId, userName).load();
    }

    private static void loadCancelPraise(Context context, String miphotoId, String userId, String userName, Callback<Result<String>> callback) {
        cancelPraise(context, miphotoId, userId, userName).loadAsync(callback);
    }
    private static Result<String> syncCancelPraise(Context context, String miphotoId, String userId, String userName) {
        return cancelPraise(context, miphotoId, userId, userName).load();
    }

    private static void loadSubmitComment(Context context, String comment, String miphotoId, String commentUserId, Callback<Result<String>> callback) {
        submitComment(context, comment, miphotoId, commentUserId).loadAsync(callback);
    }

    private static Result<String> syncSubmitComment(Context context, String comment, String miphotoId, String commentUserId) {
        return submitComment(context, comment, miphotoId, commentUserId).load();
    }

    /**
     * Runs the share post blocking and reads an error number from the result. For 23 or 18 it
     * stores the current account session token through setExtToken and then posts once more with a
     * freshly built request. The retry runs even when no session token was found, and its result
     * is returned whatever it holds. An IllegalArgumentException from either build, such as "get
     * token failed", becomes a SERVER_ERROR result carrying its message.
     */
    public static Result<String> submitShare(Context context, String miphotoId, String mediaFileMd5, String url, String bigPicUrl, int contentIndex, String mediaName, int mediaId, int mediaSize, String mediaAngle, String deviceMac) {
        try {
            Result<String> result = buildShareRequest(context, miphotoId, mediaFileMd5, url, bigPicUrl, contentIndex, mediaName, mediaId, mediaSize, mediaAngle, deviceMac).load();
            final int errno;
            // A String value is parsed for a status by DeviceUtils.parseStatus; a null value fails
            // instanceof, so the HTTP status code is used instead.
            if(result.getValue() instanceof String) {
                errno = DeviceUtils.parseStatus(result.getValue().toString());
            } else {
                errno = result.getStatusCode();
            }
            boolean tokenErrorNo = (errno == 23 || errno == 18);
            if (tokenErrorNo) {
                AuthToken targetToken = AccountHelper.getAccountSession(context, "");
                if (targetToken != null) {
                    com.evlerio.util.XiaomiAccountHelper.setExtToken(context, targetToken.toTokenString());
                }
                // Rebuilding instead of reusing the first Call fetches the account session again
                // and recomputes "opaque" with the new token and secret.
                result = buildShareRequest(context, miphotoId, mediaFileMd5, url, bigPicUrl, contentIndex, mediaName, mediaId, mediaSize, mediaAngle, deviceMac).load();
            }
            return result;
        } catch (IllegalArgumentException e) {
            return Result.ofError(ResultCode.SERVER_ERROR, e.getMessage());
        }
    }

    // Invalidates the cached account token when the result carries status 23 or 18.
    private static final boolean handleTokenError(Context context, Result result) {
        // Returns true for 23 or 18 even when getAccountSession gives null, because invalidated is
        // set whether or not a token was stored.
        boolean invalidated = false;
        final int errno;
        if (result.getValue() instanceof String) {
            errno = DeviceUtils.parseStatus(result.getValue().toString());
        } else {
            errno = result.getStatusCode();
        }
        if (errno == 23 || errno == 18) {
            AuthToken targetToken = AccountHelper.getAccountSession(context, "");
            if (targetToken != null) {
                com.evlerio.util.XiaomiAccountHelper.setExtToken(context, targetToken.toTokenString());
            }
            invalidated = true;
        }
        return invalidated;
    }

    /**
     * Applies the same error-number rule as handleTokenError, but has no side effects.
     */
    private static final boolean isTokenError(Result result) {
        final int errno;
        if (result.getValue() instanceof String) {
            errno = DeviceUtils.parseStatus(result.getValue().toString());
        } else {
            errno = result.getStatusCode();
        }
        return errno == 23 || errno == 18;
    }

    /**
     * Serialises the three ids to JSON and Base64-encodes it with flags 0 (Base64.DEFAULT, which
     * wraps output lines). It sends that text as the query of an HTTPS POST. The bytes come from
     * String.getBytes() with the platform default charset, UTF-8 on Android.
     */
    public static Call<String> confirmPraise(Context context, String praiseUserId, String contentMd5, String userId) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("praise_user_id", praiseUserId);
        builder.put("user_id", userId);
        builder.put("content_md5", contentMd5);
        String query = Base64.encodeToString(builder.toString().getBytes(), 0);
        HttpRequest.Builder praiseBuilder = new HttpRequest.Builder(HOST, PRAISE_CONFIRM_PATH)
                .query(query)
                .method(HttpRequest.Method.POST)
                .scheme(HttpRequest.Scheme.HTTPS);
        HttpRequest request = praiseBuilder.build();
        List<NameValue> extras = new ArrayList<NameValue>();
        // A Content-Type of "text" is set through the request extras, since the payload is Base64
        // text rather than form fields.
        extras.add(new SimpleNameValue("Content-Type", "text"));
        request.setExtras(extras);
        request.addParam("key", "");
        // For POST calls the signRequest input also appends blankPath and the encoded query, so
        // the payload is part of the signature input.
        request.addParam("opaque", DeviceUtils.signRequest(request.getPath() +
                        blankPath +
                        HttpClient.buildQuery(request.getHeaders()) +
                        blankPath +
                        query
                , "",
                blankParam1));
        return new NetExecutor(context, request, HttpClientHolder.getInstance()).asString();
    }
    /**
     * Same shape as confirmPraise, but with the cancel path and blankParam2 as the last
     * signRequest argument.
     */
    public static Call<String> cancelPraise(Context context, String praiseUserId, String contentMd5, String userId) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("praise_user_id", praiseUserId);
        builder.put("user_id", userId);
        builder.put("content_md5", contentMd5);

        String query = Base64.encodeToString(builder.toString().getBytes(), 0);
        HttpRequest.Builder praiseBuilder = new HttpRequest.Builder(HOST, PRAISE_CANCEL_PATH)
                .query(query)
                .method(HttpRequest.Method.POST)
                .scheme(HttpRequest.Scheme.HTTPS);
        HttpRequest request = praiseBuilder.build();
        List<NameValue> extras = new ArrayList<NameValue>();
        extras.add(new SimpleNameValue("Content-Type", "text"));
        request.setExtras(extras);
        request.addParam("key", "");
        request.addParam("opaque", DeviceUtils.signRequest(request.getPath() +
                        blankPath +
                        HttpClient.buildQuery(request.getHeaders()) +
                        blankPath +
                        query
                , "",
                blankParam2));
        return new NetExecutor(context, request, HttpClientHolder.getInstance()).asString();
    }

    /**
     * Unlike the other builders, this one needs a live account session. The token goes into "key",
     * and the session secret is the last signRequest argument. With no session it throws
     * IllegalArgumentException before any network work is done.
     */
    private static Call<String> buildShareRequest(Context context, String userId, String url, String subject, String contentMd5, int platform, String mediaId, int mediaCi, int mediaPlayLength, String pkg, String deviceId) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("user_id", userId);
        builder.put("url", url);
        builder.put("subject", subject);
        builder.put("content_md5", contentMd5);

        builder.put("media_id", mediaId);
        builder.put("media_ci", mediaCi);
        builder.put("media_play_length", mediaPlayLength);
        builder.put("pkg", pkg);
        builder.put("", deviceId);
        builder.put("platform", platform);

        // The JSON is Base64-encoded once and the same string is used both as the query and in the
        // signature input, so the two cannot differ.
        String query = Base64.encodeToString(builder.toString().getBytes(), 0);
        HttpRequest.Builder shareBuilder = new HttpRequest.Builder(HOST, SHARE_CONFIRM_PATH)
                .query(query)
                .method(HttpRequest.Method.POST)
                .scheme(HttpRequest.Scheme.HTTPS);
        HttpRequest request = shareBuilder.build();
        List<NameValue> extras = new ArrayList<NameValue>();
        extras.add(new SimpleNameValue("Content-Type", "text"));
        request.setExtras(extras);
        // The token is read after the request is built but before "key" and "opaque" are added;
        // "opaque" must follow "key" so that the key is in the header query it covers.
        AuthToken authToken = AccountHelper.getAccountSession(context, "");
        if (authToken == null) {
            throw new IllegalArgumentException("get token failed");
        }
        request.addParam("key", authToken.token);
        request.addParam("opaque", DeviceUtils.signRequest(request.getPath() +
                        blankPath +
                        HttpClient.buildQuery(request.getHeaders()) +
                        blankPath +
                        query
                , "",
                authToken.secret));
        return new NetExecutor(context, request, HttpClientHolder.getInstance()).asString();
    }
    /**
     * Posts a comment as Base64 JSON like the praise calls, but over HTTP instead of HTTPS, and
     * with blankPath as the last signRequest argument.
     */
    public static Call<String> submitComment(Context context, String comment, String miphotoId, String commentUserId) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("", miphotoId);
        builder.put("comment", comment);
        builder.put("comment_user_id", commentUserId);
        String query = Base64.encodeToString(builder.toString().getBytes(), 0);
        HttpRequest.Builder shareBuilder = new HttpRequest.Builder(HOST, COMMENT_PATH)
                .query(query)
                .method(HttpRequest.Method.POST)
                .scheme(HttpRequest.Scheme.HTTP);
        HttpRequest request = shareBuilder.build();
        List<NameValue> extras = new ArrayList<NameValue>();
        extras.add(new SimpleNameValue("Content-Type", "text"));
        request.setExtras(extras);
        request.addParam("key", "");
        request.addParam("opaque", DeviceUtils.signRequest(request.getPath() +
                                blankPath +
                                HttpClient.buildQuery(request.getHeaders()) +
                                blankPath +
                                query
                        , "",
                        blankPath));
        return new NetExecutor(context, request, HttpClientHolder.getInstance()).asString();
    }

    /**
     * Every request in this class goes to this single host; only the paths below vary.
     */
    private static final String HOST = "assistant.pandora.xiaomi.com";
    private static final String HOT_TOPICS_PATH = "/miphoto/hottopics";
    private static final String PRAISE_CONFIRM_PATH = "/miphoto/praise/confirm";
    private static final String PRAISE_CANCEL_PATH = "/miphoto/praise/cancel";
    private static final String COMMENT_PATH = "/miphoto/comment";
    private static final String COMMENT_QUERY_PATH = "/miphoto/comment/query";
    private static final String COMMENT_LATEST_PATH = "/miphoto/comment/latest";
    private static final String SHARE_CONFIRM_PATH = "/miphoto/share/confirm";
    private static final String SHARE_HOT_PATH = "/miphoto/query/share/hot";
    private static final String SHARE_MEDIAID_PATH = "/miphoto/query/share/mediaid";
    private static final String SHARE_PATH = "/miphoto/query/share";
    private static final String TOPICS_BANNER_PATH = "/miphoto/topicsbanner";
    /**
     * The blank constants are the only values passed as the last signRequest argument outside
     * buildShareRequest. Banners and praise confirm use blankParam1, hot topics and praise cancel
     * use blankParam2, and the query calls use blankParam3.
     */
    private static final String blankPath = "";
    private static final String blankParam1 = "";
    private static final String blankParam2 = "";
    private static final String blankParam3 = "";
}
