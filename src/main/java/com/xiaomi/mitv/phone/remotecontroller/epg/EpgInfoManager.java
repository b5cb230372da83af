/*
 * Fetches EPG event data from a server using signed HTTP GET requests run on an AsyncTask. The
 * task types are layered. SignedRequestTask owns the background call, the retry loop, URL signing
 * and callback dispatch. BaseEpgTask fixes the auth token and the shared query fields, and
 * EpgEventsTask supplies the concrete events request. The query string is signed with a key from
 * the auth token and the signature travels as the opaque parameter. The caller learns the outcome
 * only as success or failure through EpgCallback.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.statistics.CommonStatisticsManager;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class EpgInfoManager {
    public static final String TAG = "EpgInfoManager";
    private static final String HOST = "";
    private static final int PORT = 80;
    /**
     * Host whitelist passed to NetworkUtil.doHttps; it is consulted only when a request's scheme
     * is https.
     */
    private static final String[] TRUSTED_HOSTS = {""};
    private static final String APP_KEY = "";
    private static final String APP_SECRET = "";

    private static final String GET_INFO_PATH = "/epg/events";
    /**
     * Response field read for success; a value equal to OK_STATUS (0) ends the retry loop with OK.
     */
    private static final String STATUS_KEY = "status";
    private static final int OK_STATUS = 0;
    private static final String TOKEN_KEY = "token";
    /**
     * Query parameter that carries the signature in the sent URL. TOKEN_KEY, by contrast, is only
     * mixed into the signed string and is never sent.
     */
    private static final String OPAQUE_KEY = "opaque";
    private static final String DEVICE_MODEL_KEY = "";
    private static final String TIMESTAMP_KEY = "";

    private final Context appContext;

    private EpgInfoManager(Context context) {
        this.appContext = context;
    }

    /**
     * Starts the fetch with AsyncTask.execute and returns the task so a caller can cancel it; the
     * callback fires on the main thread from onPostExecute.
     */
    private EpgEventsTask startEpgTask(EpgCallback epgCallback) {
        EpgEventsTask task = new EpgEventsTask(appContext, epgCallback);
        task.execute();
        return task;
    }

    private static EpgInfoManager newInstance(Context context) {
        return new EpgInfoManager(context);
    }

    /**
     * Results are reported without data: onSuccess after a zero status and onFailure for any other
     * outcome. Neither fires if the task is cancelled.
     */
    public interface EpgCallback {
        void onSuccess();

        void onFailure();
    }

    private static final class EpgEventsTask extends BaseEpgTask {

        public EpgEventsTask(Context context, EpgCallback epgCallback) {
            super(context, epgCallback);
        }

        @Override
        protected HttpRequest buildRequest() {
            // A plain-http GET to the events path on PORT. Its query is the common parameter set,
            // which buildSignedUrl then signs.
            HttpRequest.Builder builder = new HttpRequest.Builder(HOST, GET_INFO_PATH);
            HttpRequest request = builder.setSchemeAndPort("http", PORT)
                    .setMethod("GET")
                    .build();
            request.addParams(BaseEpgTask.buildCommonParams());
            return request;
        }

        @Override
        protected JSONObject parseResponse(JSONObject response) {
            return response;
        }
    }

    private abstract static class BaseEpgTask extends SignedRequestTask {

        @Override
        protected final AuthToken createAuthInfo() {
            return AuthToken.of(APP_KEY, APP_SECRET);
        }

        /**
         * Builds the query fields shared by EPG requests. The timestamp and nonce are fixed when
         * buildRequest runs, so all retries of one task resend the same values.
         */
        private static List<NameValuePair> buildCommonParams() {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("version", "" + AppConfig.getVersionCode()));
            params.add(new BasicNameValuePair("country", AppConfig.resolveCountry()));
            params.add(new BasicNameValuePair(DEVICE_MODEL_KEY, Build.MODEL));
            params.add(new BasicNameValuePair("deviceid", Build.DEVICE));
            params.add(new BasicNameValuePair("userid",
                    CommonStatisticsManager.getDeviceId(XMRCApplication.getInstance().getApplicationContext())));
            params.add(new BasicNameValuePair(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis())));
            params.add(new BasicNameValuePair("nonce", String.valueOf(new Random().nextInt())));
            return params;
        }

        public BaseEpgTask(Context context, EpgCallback epgCallback) {
            super(context, epgCallback);
        }
    }

    /**
     * Subclasses supply the request, the auth token and response parsing. This class runs the
     * signed call off the main thread and maps the HttpResult to the callback.
     */
    public abstract static class SignedRequestTask extends AsyncTask<Void, Void, HttpResult> {

        /**
         * Counts total attempts, not extra ones: at most three requests are sent.
         */
        private static final int MAX_RETRIES = 3;
        private final Context context;
        private final EpgCallback callback;
        private AuthToken authInfo;

        public SignedRequestTask(Context context, EpgCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        protected abstract HttpRequest buildRequest();

        protected abstract JSONObject parseResponse(JSONObject response);

        protected abstract AuthToken createAuthInfo();

        @Override
        protected HttpResult doInBackground(Void... params) {
            return performRequestWithRetry(buildRequest());
        }

        /**
         * Only a reply whose status is unreadable or non-zero is retried. A missing token, an
         * unbuildable URL, lost connectivity or a null reply returns at once with its own code.
         * Example: statuses 5 then 0 give OK on the second attempt; 5, 5, 5 give RESULT_ERROR
         * carrying the third reply.
         */
        private HttpResult performRequestWithRetry(final HttpRequest request) {
            JSONObject response;
            int retryCount = 0;
            do {
                // The token is created lazily on the first attempt and reused by later attempts.
                if (authInfo == null) {
                    authInfo = createAuthInfo();
                }

                if (authInfo == null) {
                    return new HttpResult(HttpResult.ResultCode.TOKEN_ERROR);
                }

                final String token = authInfo.token;
                final String key = authInfo.key;

                final String url = buildSignedUrl(request, token, key);
                if (url == null) {
                    return new HttpResult(HttpResult.ResultCode.URL_ERROR);
                }

                if (!NetworkUtil.isConnected(context)) {
                    return new HttpResult(HttpResult.ResultCode.NETWORK_ERROR);
                }

                // The scheme is compared case-insensitively, and only the https branch applies the
                // host whitelist.
                if ("https".equalsIgnoreCase(request.getScheme())) {
                    response = NetworkUtil.doHttps(url, request.getBody(), null, request.getMethod(),
                            Arrays.asList(TRUSTED_HOSTS));
                } else {
                    response = NetworkUtil.doHttp(url, request.getBody(), null, request.getMethod());
                }

                if (response == null) {
                    return new HttpResult(HttpResult.ResultCode.SERVER_ERROR);
                }

                try {
                    // getInt throws for a missing or non-numeric status. The exception is printed
                    // and handled like a non-zero status, so the attempt is retried.
                    int status = response.getInt(STATUS_KEY);
                    if (status == OK_STATUS) {
                        return new HttpResult(HttpResult.ResultCode.OK, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                retryCount++;
            } while (retryCount < MAX_RETRIES);

            return new HttpResult(HttpResult.ResultCode.RESULT_ERROR, response);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            onPostExecuteResult(result);
        }

        @Override
        protected void onCancelled(HttpResult result) {
            onCancelledResult(result);
        }

        private static String buildSignedUrl(HttpRequest request, String token, String key) {
            StringBuilder url = null;
            if (request != null && request.getMethod() != null && request.getScheme() != null
                    && request.getHost() != null && request.getPath() != null
                    && request.getParams() != null) {
                url = new StringBuilder();
                url.append(request.getPath())
                        .append("?")
                        .append(NetworkUtil.fromParamListToString(request.getParams()));
                String opaque = signUrl(url.toString(), token, key);
                url.append("&")
                        .append(OPAQUE_KEY)
                        .append("=")
                        .append(opaque);
                url.insert(0, request.getScheme() + "://" + request.getHost() + ":"
                        + request.getPort());
                return url.toString();
            }
            return null;
        }


        /**
         * Signs the URL with "&token=<token>" appended, using key as the signing key, so the token
         * never appears in the sent URL. Any null input or signing exception yields an empty
         * signature, which is still appended.
         */
        private static String signUrl(String url, String token, String key) {
            String signature = "";
            if (url != null && token != null && key != null) {
                try {
                    url += "&" + TOKEN_KEY + "=" + token;
                    signature = SignatureUtil.getSignature(url.getBytes(), key.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return signature;
        }

        /**
         * Runs on the main thread, and a null callback drops the result. On OK the response passes
         * through parseResponse before onSuccess; every other code, including URL and network
         * errors, calls onFailure.
         */
        private void onPostExecuteResult(HttpResult result) {
            super.onPostExecute(result);
            if (callback != null) {
                if (HttpResult.ResultCode.OK.equals(result.code)) {
                    parseResponse(result.data);
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the callback is not
         * notified for a cancelled task.
         */
        private void onCancelledResult(HttpResult result) {
            super.onCancelled(result);
        }

        private Context getContext() {
            return context;
        }

        private HttpRequest getRequest() {
            return buildRequest();
        }

        /**
         * Each call rebuilds the request, so a new timestamp and nonce are signed before the usual
         * retry loop.
         */
        private HttpResult performRequest() {
            return performRequestWithRetry(buildRequest());
        }

        private HttpResult performRequestAgain() {
            return performRequestWithRetry(buildRequest());
        }

        /**
         * Same formats as the timestamp and nonce in buildCommonParams: epoch milliseconds, and a
         * random int that may be negative.
         */
        private static String currentTimestamp() {
            return String.valueOf(System.currentTimeMillis());
        }

        private static String generateNonce() {
            return String.valueOf(new Random().nextInt());
        }
    }
}
