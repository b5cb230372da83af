/*
 * Builds signed HTTP requests for comment-service endpoints, runs them off the main thread as
 * AsyncTasks and reports the outcome to a Callback. The entry methods create either a
 * TargetInfoTask, which sends its values as query parameters, or a CommentPageTask, which also
 * posts them as a JSON body. Both build their path from the Identity's deviceId and platformId and
 * a colon-joined key. BaseTask holds the shared flow: get an AuthToken, sign the path and
 * parameters into an opaque value, check connectivity, send, and accept a response only when its
 * status field is 0, trying up to three times. Back on the UI thread, onPostExecute runs
 * parseResult on OK data and then calls onSuccess or onFailure.
 */
package com.xiaomi.mitv.socialtv.common.net.comment2;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.net.Identity;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommentManager is used to manage comment.
 */
public final class CommentManager {
    private static final String TAG = "CommentManager";

    private static final int MODE_SINGLE = 1;

    private static final int MODE_BATCH = 2;

    private static final String EMPTY_KEY = "";

    /**
     * Joins the four values with colons, e.g. (1, "t9", 2, "d") gives "1:t9:2:d"; a null targetId
     * or deviceId is written as the text "null", as StringBuilder appends it that way.
     */
    private static String buildSignedKey(int transId, String targetId, int mode,
                                         String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(transId).append(":").append(targetId).append(":").append(mode).append(":").append(deviceId);

        return builder.toString();
    }

    private static final int HTTP_PORT = 80;

    private static final String TARGET_INFO_PATH = "/uniscore/target/info";

    private static final String FILTER_PAGE_PATH = "/uniscore/comment/filter/page";

    private static final String DEFAULT_APP_KEY = "";

    private static final String DEFAULT_SECRET = "";

    private static final String DEFAULT_SIGNATURE = "";

    private static final String KEY_PARAM = "key";

    private static final String TOKEN_PARAM = "token";

    private static final String OPAQUE_PARAM = "opaque";

    private static final String TRANS_ID_PARAM = "trans_id";

    private static final String EMPTY_VALUE = "";

    private static final String TRANS_ID_KEY = "trans_id";

    private static final String TARGET_ID_PARAM = "target_id";

    private static final String FRIENDS_PARAM = "friends";

    private static final String PAGE_PARAM = "page";

    private static final String SIZE_PARAM = "size";

    private static final int ZERO = 0;

    private static final String STATUS_PARAM = "status";

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_FRIENDS = 1;

    public static final String ARRAY_KEY = "array";

    /**
     * Single-element list handed to NetworkUtil.doHttps as its pin list whenever a request's
     * scheme is https.
     */
    private static final String[] DEFAULT_PINS = {EMPTY_KEY};

    /**
     * Needed by BaseTask.sendRequest to check connectivity before each send attempt.
     */
    private final Context context;

    /**
     * May be null; getUserId and getHost fall back to 0 and null in that case.
     */
    private final Identity requestConfig;

    private CommentManager(Context context, Identity requestConfig) {
        this.context = context;
        this.requestConfig = requestConfig;
    }

    /**
     * Get a new instance of CommentManager.
     *
     * @param context       the context
     * @param requestConfig the request config
     * @return the newly created CommentManager
     */
    private static CommentManager newInstance(Context context,
                                             Identity requestConfig) {
        return new CommentManager(context, requestConfig);
    }

    /**
     * Both methods run on the UI thread from BaseTask.onPostExecute; onSuccess comes only after
     * parseResult finished without a JSONException.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Request the info of given target.
     *
     * @param targetId the target id
     * @param callback the callback
     */
    private void fetchTargetInfo(String targetId, Callback callback) {
        // MODE_SINGLE lands in the task's type field and the constant 4 in its mode field, so the
        // target_id parameter becomes "1:<targetId>:4:*".
        TargetInfoTask task = new TargetInfoTask(MODE_SINGLE, targetId, 4,
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request the info of given target.
     *
     * @param targetId the target id
     * @param type     the filter type
     * @param callback the callback
     */
    private void requestTargetInfo(String targetId, int type,
                                   Callback callback) {
        // Here the caller's type becomes the task's mode, e.g. TYPE_FRIENDS gives a target_id of
        // "2:<targetId>:1:*".
        TargetInfoTask task = new TargetInfoTask(MODE_BATCH, targetId, type,
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Query comment page.
     *
     * @param userId   the user id
     * @param targetId the target id
     */
    private void queryFirstPage(long userId, String targetId, int page, int size,
                                Callback callback) {
        // userId is not used; an empty array makes CommentPageTask skip the friends field, so this
        // sends the same request as queryFirstPageByTarget.
        long[] friends = {};
        queryFirstPageWithFriends(friends, targetId, page, size, callback);
    }

    private void queryPage(long userId, String targetId, int type, int page, int size,
                           Callback callback) {
        // Same as queryFirstPage: userId is ignored and the empty array leaves the friends field
        // out of the body.
        long[] friends = {};
        queryPageWithFriends(friends, targetId, type, page, size, callback);
    }

    /**
     * Query comment page without a friend list.
     *
     * @param targetId the target id
     */
    private void queryFirstPageByTarget(String targetId, int page, int size,
                                        Callback callback) {
        // A null friends array is handled like an empty one, because buildRequest checks for null
        // before reading its length.
        queryFirstPageWithFriends(null, targetId, page, size, callback);
    }

    /**
     * Query comment page without a friend list.
     *
     * @param targetId the target id
     */
    private void queryPageByTarget(String targetId, int type, int page, int size,
                                   Callback callback) {
        queryPageWithFriends(null, targetId, type, page, size, callback);
    }

    /**
     * Query comment page.
     *
     * @param targetId the target id
     * @param friends  a list of friend user id
     */
    private void queryPageWithFriends(long[] friends, String targetId, int type,
                                      int page, int size, Callback callback) {
        CommentPageTask task = new CommentPageTask(MODE_BATCH, targetId, type, friends,
                page, size, callback);
        // THREAD_POOL_EXECUTOR lets several page queries run at the same time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Query comment page.
     *
     * @param targetId the target id
     * @param friends  a list of friend user id
     */
    private void queryFirstPageWithFriends(long[] friends, String targetId,
                                           int page, int size, Callback callback) {
        CommentPageTask task = new CommentPageTask(MODE_SINGLE, targetId,
                4, friends, page, size, callback);
        // Unlike the other entry points, this uses AsyncTask's default executor, so first-page
        // queries queue behind other tasks started with execute().
        task.execute();
    }

    /**
     * Base task.
     *
     */
    private abstract class BaseTask extends AsyncTask<Void, Void, HttpResult> {
        private static final String EMPTY_TAG = "";

        private final Callback callback;

        public BaseTask(Callback callback) {
            this.callback = callback;
        }

        protected abstract HttpRequest buildRequest();

        protected abstract JSONObject parseResult(JSONObject jsonObject)
                throws JSONException;

        protected abstract AuthToken getAuthToken();

        @Override
        protected final HttpResult doInBackground(Void... params) {
            return performRequest();
        }

        private HttpResult performRequest() {
            return sendRequest(buildRequest());
        }

        /**
         * Filled on the first attempt and reused by later attempts of the same task, so
         * getAuthToken runs at most once per successful fetch.
         */
        private AuthToken authToken;

        /**
         * A missing token, a null URL, no network or a null response returns at once with no
         * retry. Only a response whose status is missing, unreadable or non-zero loops again, up
         * to three attempts in total. The last RESULT_ERROR, which carries that response, is
         * returned. The result is never null, so onPostExecute can read result.code safely.
         */
        private HttpResult sendRequest(HttpRequest request) {
            HttpResult result = null;
            int retry = 0;

            do {
                if (authToken == null) {
                    authToken = getAuthToken();
                }

                if (authToken == null) {
                    return new HttpResult(HttpResult.ResultCode.TOKEN_ERROR);
                } else {
                    new StringBuilder("authToken: ").append(authToken.getToken());
                }

                // The URL is rebuilt on every attempt from the same request and token, so each
                // retry sends an identical signed URL.
                String url = buildSignedUrl(request, authToken.token,
                        authToken.secret);

                if (url == null) {
                    return new HttpResult(HttpResult.ResultCode.URL_ERROR);
                }

                if (!NetworkUtil.isConnected(context)) {
                    return new HttpResult(HttpResult.ResultCode.NETWORK_ERROR);
                }

                JSONObject response = null;
                // Both task types set the scheme to "http", so they take the doHttp branch below.
                if ("https".equalsIgnoreCase(request.scheme)) {
                    response = NetworkUtil.doHttps(url, request.method,
                            Arrays.asList(DEFAULT_PINS));
                } else {
                    // encryptBody yields null for anything but a POST, so only CommentPageTask
                    // sends an encrypted body here.
                    String content = encryptBody(request, "");

                    response = NetworkUtil.doHttp(url, content, null,
                            request.method);
                }
                new StringBuilder("result: ").append(response);

                if (response == null) {
                    result = new HttpResult(HttpResult.ResultCode.SERVER_ERROR);
                    return result;
                }

                try {
                    // getInt throws when "status" is absent or not numeric; the catch then falls
                    // through to RESULT_ERROR and another attempt.
                    int status = response.getInt(STATUS_PARAM);
                    if (status == 0) {
                        result = new HttpResult(HttpResult.ResultCode.OK,
                                response);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result = new HttpResult(HttpResult.ResultCode.RESULT_ERROR,
                        response);
            } while (++retry < 3);

            return result;
        }

        /**
         * Returns null when the request is null, its method is not POST, or encryption throws;
         * every exception is printed and swallowed.
         */
        private static String encryptBody(HttpRequest request, String ssec) {
            String ret = null;

            if (request != null && "POST".equalsIgnoreCase(request.method)) {
                try {
                    String body = request.body;
                    new StringBuilder("post body: ").append(body).append(", ssec: ").append(ssec);

                    ret = SignatureUtil.encrypt(body, ssec);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }

        /**
         * Trace: path "/p" with params "a=1" is signed as "/p?a=1&token=<token>". The URL becomes
         * "<scheme>://<host>:<port>/p?a=1&opaque=<sig>", so the token is only part of the signed
         * text and is not sent. Any null argument yields null, which sendRequest reports as
         * URL_ERROR.
         */
        private static String buildSignedUrl(HttpRequest request, String token,
                                             String ssec) {
            String url = null;

            if (request == null || token == null || ssec == null) {
                return url;
            }

            StringBuilder content = new StringBuilder();
            content.append(request.path).append("?")
                    .append(NetworkUtil.fromParamListToString(request.params));

            // The signature must be computed before the scheme and host are prepended, because
            // only the path and query are signed.
            String opaque = signContent(content.toString(), token, ssec);

            content.append("&").append(OPAQUE_PARAM).append("=").append(opaque);
            content.insert(0, request.scheme + "://" + request.host + ":"
                    + request.port);

            url = content.toString();

            return url;
        }

        /**
         * Appends the token parameter to the content and signs the bytes with ssec as the key; any
         * exception leaves DEFAULT_SIGNATURE as the result. getBytes() uses the platform default
         * charset for both content and key.
         */
        private static String signContent(String content, String token,
                                          String ssec) {
            String sig = DEFAULT_SIGNATURE;

            try {
                StringBuilder sb = new StringBuilder();
                sb.append(content);
                sb.append("&").append(TOKEN_PARAM).append("=").append(token);
                new StringBuilder("content: ").append(sb.toString());

                byte[] buffer = sb.toString().getBytes();
                byte[] key = ssec.getBytes();

                sig = SignatureUtil.getSignature(buffer, key);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sig;
        }

        /**
         * parseResult's return value is discarded; a JSONException from it turns an OK response
         * into onFailure. Without a callback the result is dropped.
         */
        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);

            if (callback != null) {
                if (HttpResult.ResultCode.OK.equals(result.code)) {
                    try {
                        parseResult(result.data);
                        callback.onSuccess();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    result.code.toString();
                    callback.onFailure();
                }
            }
        }

        private void handleResult(HttpResult result) {
            super.onPostExecute(result);

            if (callback != null
                    && !HttpResult.ResultCode.OK.equals(result.code)) {
                result.code.toString();
            }
        }
    }

    /**
     * The platformId from the Identity goes into the request path as the last segment; 0 when no
     * Identity was given.
     */
    private int getUserId() {
        return requestConfig == null ? 0 : requestConfig.platformId;
    }

    /**
     * Returns the Identity's deviceId, or null, which buildPath would write as "null".
     */
    private String getHost() {
        return requestConfig == null || requestConfig.deviceId == null ? null
                : requestConfig.deviceId;
    }

    /**
     * E.g. (2, "abc", 1) gives "2:abc:1:*"; the trailing "*" is a literal.
     */
    private static String buildCacheKey(int transId, String targetId, int mode) {
        StringBuilder builder = new StringBuilder();
        builder.append(transId).append(":").append(targetId).append(":").append(mode).append(":").append("*");
        return builder.toString();
    }

    /**
     * E.g. ("/uniscore/target/info", "d1", 7) gives "/uniscore/target/info/d1/7".
     */
    private static String buildPath(String endPoint, String deviceId, int userId) {
        StringBuilder builder = new StringBuilder();
        builder.append(endPoint);
        builder.append("/").append(deviceId);
        builder.append("/").append(userId);
        builder.append("");

        return builder.toString();
    }

    /**
     * Sends trans_id, the colon-joined key as target_id and an empty key on the query string, with
     * no body.
     */
    private final class TargetInfoTask extends BaseTask {
        private static final String EMPTY_E = "";

        private static final String EMPTY_C = "";

        private static final String EMPTY_D = "";

        private final int type;

        private final String targetId;

        private final int mode;

        /**
         * Callers pass a MODE_* constant as the first argument, which is stored as type; the third
         * argument is stored as mode.
         */
        public TargetInfoTask(int type, String targetId, int mode,
                              Callback callback) {
            super(callback);

            this.mode = mode;
            this.targetId = targetId;
            this.type = type;
        }

        @Override
        protected final JSONObject parseResult(JSONObject jsonObject)
                throws JSONException {
            return jsonObject;
        }

        @Override
        protected final AuthToken getAuthToken() {
            // Builds a token from the class constants each time BaseTask asks; BaseTask keeps it
            // for the remaining attempts.
            return AuthToken.create(EMPTY_C, EMPTY_D);
        }

        @Override
        protected final HttpRequest buildRequest() {
            String path = buildPath(TARGET_INFO_PATH, getHost(), getUserId());

            String key = buildCacheKey(type, targetId, mode);

            HttpRequest.Builder builder = new HttpRequest.Builder("", path)
                    .setSchemeAndPort("http", HTTP_PORT);

            HttpRequest request = builder.build();

            // Added after build(), so these params are part of the text signed in buildSignedUrl.
            request.addParam(TRANS_ID_PARAM, String.valueOf(type));
            // Receives the colon-joined key, not the raw targetId, e.g. "1:abc:4:*" from
            // fetchTargetInfo.
            request.addParam(TARGET_ID_PARAM, key);
            request.addParam(KEY_PARAM, EMPTY_VALUE);

            return request;
        }

    }

    /**
     * Sends trans_id, target_id, page, size and an optional friends array as a JSON POST body,
     * which sendRequest encrypts; target_id and key also go on the signed query string.
     */
    private final class CommentPageTask extends BaseTask {
        private final long[] friends;

        private final String targetId;

        private final int mode;

        private final int size;

        private final int page;

        private final int type;

        private static final String EMPTY_E = "";

        private static final String EMPTY_C = "";

        private static final String EMPTY_D = "";

        public CommentPageTask(int type, String targetId, int mode,
                               long[] friends, int page, int size, Callback callback) {
            super(callback);

            this.size = size;
            this.page = page;
            this.friends = friends;
            this.mode = mode;
            this.targetId = targetId;
            this.type = type;
        }

        @Override
        protected final JSONObject parseResult(JSONObject jsonObject)
                throws JSONException {
            return jsonObject;
        }

        @Override
        protected final AuthToken getAuthToken() {
            return AuthToken.create(EMPTY_C, EMPTY_D);
        }

        @Override
        protected final HttpRequest buildRequest() {
            String path = buildPath(FILTER_PAGE_PATH,
                    getHost(), getUserId());

            // This local shadows the field: this.targetId is the caller's raw id, while targetId
            // is now the colon-joined key used below.
            String targetId = buildCacheKey(type, this.targetId,
                    mode);

            JSONObject data = new JSONObject();
            try {
                data.put(TRANS_ID_PARAM, String.valueOf(type));
                data.put(TARGET_ID_PARAM, targetId);
                // page and size are sent as strings, e.g. page 3 becomes "3".
                data.put(PAGE_PARAM, String.valueOf(page));
                data.put(SIZE_PARAM, String.valueOf(size));

                // The friends array is added only when it has at least one id; null and empty
                // arrays both omit it.
                if (friends != null && friends.length > 0) {
                    JSONArray array = new JSONArray();
                    for (long friend : friends) {
                        array.put(friend);
                    }

                    data.put(FRIENDS_PARAM, array);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpRequest.Builder builder = new HttpRequest.Builder(EMPTY_E, path)
                    .setSchemeAndPort("http", HTTP_PORT);
            // Setting POST is what makes encryptBody encrypt this body in sendRequest; any other
            // method would send no content.
            builder.method = "POST";
            builder.body = data.toString();

            HttpRequest request = builder.build();
            // The key appears in both the body and the query string, so it is covered by the
            // opaque signature as well.
            request.addParam(TARGET_ID_PARAM, targetId);
            request.addParam(KEY_PARAM, EMPTY_VALUE);

            return request;
        }
    }
}
