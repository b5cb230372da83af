/*
 * Client for a push-message HTTP service that sends messages to aliases, posts notifications,
 * fetches and counts a user's messages, and marks messages read or unread or deletes them. Each
 * operation creates one BaseRequestTask subclass: its buildRequest assembles an HttpRequest from
 * fields such as user id, device id, platform and prefix, and its background step runs
 * requestWithRetry. requestWithRetry gets an auth token through AccountHelper, appends the service
 * token to the URL, encrypts POST bodies with the security key, and on a token-invalid or
 * token-expired status refreshes the token and tries again, for at most three attempts. The
 * outcome reaches the OperationCallback in onPostExecute on the main thread. Send and the
 * after-login fetch and count variants first run a login through AccountHelper; fetchMessages and
 * countMessages instead require an existing account, and the notify methods do nothing without
 * one.
 */
package com.xiaomi.mitv.socialtv.common.push;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.socialtv.common.account.AccountHelper;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.c.SharedMessage;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.net.Identity;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from the private constructor through create, and each one builds its own
 * AccountHelper from the given context; all request tasks are inner classes that read this
 * instance's helper, device info and app names.
 */
public class PushMessageApi {

    /**
     * Values of the "status" field in the server's JSON reply: 0 makes requestWithRetry return the
     * "data" object, while 19 and 22 make it refresh the auth token before the next attempt.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_TOKEN_INVALID = 19;
    public static final int STATUS_TOKEN_EXPIRED = 22;

    /**
     * Reply field holding the payload object; it is read only when the status equals STATUS_OK.
     */
    public static final String DATA_KEY = "data";
    public static final String STATUS_KEY = "status";
    public static final String USER_ID_KEY = "userid";
    public static final String ALIAS_IDS_KEY = "aliasids";
    public static final String SEND_TYPE_KEY = "sendtype";
    public static final String MESSAGE_KEY = "message";
    public static final String MESSAGE_ID_KEY = "messageid";
    public static final String TITLE_KEY = "title";
    public static final String DESC_KEY = "desc";
    public static final String USER_ID_PARAM = "userid";
    public static final String PAGE_NO_KEY = "pageno";
    public static final String PAGE_SIZE_KEY = "pagesize";
    public static final String STATUS_PARAM = "status";
    public static final String DEVICE_ID_KEY = "deviceid";
    public static final String PREFIX_KEY = "prefix";
    public static final String PLATFORM_KEY = "ptf";
    public static final String API_VERSION_KEY = "apiver";
    public static final String MESSAGE_LIST_KEY = "messagelist";
    public static final String MESSAGE_PARAM = "message";
    public static final String TITLE_PARAM = "title";
    public static final String MESSAGE_ID_PARAM = "messageid";
    public static final String TOKEN_KEY = "token";
    /**
     * Query parameter name under which buildUrl appends the service token to every request URL.
     */
    public static final String OPAQUE_KEY = "opaque";
    public static final String TOTAL_KEY = "total";
    public static final String FAILED_LIST_KEY = "failedlist";
    public static final String CREATE_TIME_KEY = "createtime";
    public static final String RESULT_SUCCESS_KEY = "result_success_key";
    public static final String OPERATOR_TYPE_KEY = "operatortype";
    public static final String MESSAGE_IDS_KEY = "messageids";
    public static final String DESCRIPTION_KEY = "description";
    public static final String MESSAGE_TYPE_KEY = "messagetype";

    /**
     * Codes sent as "operatortype" in the MessageOperatorTask body to select read, unread or
     * delete.
     */
    public static final int OPERATOR_MARK_READ = 0;
    public static final int OPERATOR_MARK_UNREAD = 1;
    public static final int OPERATOR_DELETE = 2;

    /**
     * Each constant's value is sent as the "status" query parameter of a fetch or count; ALL uses
     * -1, so it cannot be confused with the read state codes 0 and 1.
     */
    public enum MessageStatus {
        ALL(-1), UNREAD(0), READ(1);

        private MessageStatus(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
        final int value;
    }

    public enum ProviderType {
        XIAOMI("XM");
        private ProviderType(String code) {
            this.code = code;
        }
        private String getCode() {
            return code;
        }
        private final String code;
    }

    public static final String CHANNEL_XM = "xm";
    public static final int ENABLE_FALSE = 0;
    public static final int ENABLE_TRUE = 1;

    public static final String SHARE_NOTIFY_MESSAGE = "有好友分享影片, 请查看!";
    public static final String FRIEND_LABEL = "好友";
    public static final String SHARED_VIDEO_LABEL = "分享了影片";

    /**
     * onSuccess is called only after a reply with status 0 whose data parses; onFailure is called
     * on login error, any non-OK result, or a JSONException while parsing.
     */
    public interface OperationCallback {
        void onSuccess();

        void onFailure();
    }

    private static final String LOG_TAG = PushMessageApi.class.getSimpleName();

    /**
     * Host used for every HttpRequest.Builder; the paths below select the operation.
     */
    public static final String HOST = "api.service.example";
    public static final String PATH_NOTIFY_MESSAGE = "/push/notifymessage";
    public static final String PATH_SEND_MESSAGE = "/push/sendmessage";
    public static final String PATH_FETCH_MESSAGE = "/push/fetchmessage";
    public static final String PATH_MESSAGE_OPERATOR = "/push/messageoperator";

    /**
     * Wraps HOST in an array so it can be handed to NetworkUtil.doHttps as a list.
     */
    public static final String[] HOSTS = new String[] { HOST };

    /**
     * Used for the connectivity check before each attempt, and refreshAuthToken checks whether it
     * is an Activity to choose how the token is requested.
     */
    private final Context context;
    private final AccountHelper accountHelper;
    /**
     * May be null; getPlatform and getDeviceId then fall back to 0 and null.
     */
    private final Identity deviceInfo;

    /**
     * Default title and description for send and notify requests that are not given explicit
     * labels; setShortAppName and setAppName replace them for later calls.
     */
    private String shortAppName = "社交电视";
    private String appName = "示例社交电视";

    private PushMessageApi(Context context, Identity deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        accountHelper = new AccountHelper(context);
    }

    private static PushMessageApi create(Context context, Identity deviceInfo) {
        return new PushMessageApi(context, deviceInfo);
    }

    /**
     * Wraps the single alias in a one-element list, so the server receives it as a comma-joined
     * string with no comma, e.g. "abc".
     */
    private void pushMessageToAlias(final Activity activity, int sendType, String prefix,
            String aliasId, final SharedMessage message, final OperationCallback callback) {
        String title = shortAppName;
        String desc = appName;
        List<String> aliaIds = new ArrayList<String>();
        aliaIds.add(aliasId);
        sendMessage(activity, sendType, prefix, aliaIds, message, title, desc, callback);
    }

    /**
     * Same as pushMessageToAlias, except that label1 and label2 are sent as title and desc instead
     * of the app names.
     */
    private void pushMessageToAliasWithLabels(final Activity activity, int sendType, String prefix,
            String aliasId, final SharedMessage message, String label1, String label2, final OperationCallback callback) {
        List<String> aliaIds = new ArrayList<String>();
        aliaIds.add(aliasId);
        sendMessage(activity, sendType, prefix, aliaIds, message, label1, label2, callback);
    }

    private void pushMessageToAliases(final Activity activity, int sendType, String prefix,
            List<String> aliasIds, final SharedMessage message, final OperationCallback callback) {
        String title = shortAppName;
        String desc = appName;
        sendMessage(activity, sendType, prefix, aliasIds, message, title, desc, callback);
    }

    /**
     * The send task is created only inside the login success listener, so no request is built
     * until AccountHelper reports a logged-in account; a login error goes straight to onFailure
     * with no network call.
     */
    private void sendMessage(final Activity activity, final int sendType, final String prefix,
            final List<String> aliasIds, final SharedMessage message, final String title,
            final String desc,
            final OperationCallback callback) {
        accountHelper.login(activity, new AccountHelper.LoginListener() {
            @Override
            public void onSuccess(Account account) {
                new SendMessageTask(title, desc, sendType, aliasIds,
                        message, prefix, callback).execute();
            }

            @Override
            public void onError(int code, String message) {
                // Login errors are reported to the callback.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Joins ids with commas, e.g. ["a","b"] gives "a,b," and the trailing comma is then removed to
     * give "a,b"; an empty list yields "", and a null list throws NullPointerException in the
     * for-each.
     */
    private static String joinAliases(List<String> aliasIds) {
        StringBuilder builder = new StringBuilder();
        for(String aliasId: aliasIds) {
            builder.append(aliasId);
            builder.append(",");
        }
        // The endsWith check keeps an empty result from having a character deleted; deleteCharAt
        // on an empty builder would throw.
        if(builder.toString().endsWith(",")){
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }

    /**
     * Throws before any task is created unless both the passed account and AccountHelper's current
     * account are non-null; a null status throws NullPointerException at getValue.
     */
    private void fetchMessages(
            final Account account, final String prefix, final MessageStatus status,
            final int pageNo, final int pageSize, final OperationCallback callback) {
        if (account == null || accountHelper.getAccount() == null) {
            throw new InvalidParameterException("account cannot be empty");
        }
        new FetchMessageTask(pageNo, pageSize, status.getValue(), prefix, callback).execute();
    }

    /**
     * Same request as fetchMessages, but it logs in first instead of requiring an account, and it
     * reports a login error through onFailure instead of throwing.
     */
    private void fetchMessagesAfterLogin(
            final Activity activity, final String prefix, final MessageStatus status,
            final int pageNo, final int pageSize, final OperationCallback callback) {
        accountHelper.login(activity, new AccountHelper.LoginListener() {
            @Override
            public void onSuccess(Account account) {
                new FetchMessageTask(pageNo, pageSize, status.getValue(), prefix, callback).execute();
            }

            @Override
            public void onError(int code, String message) {
                // Login errors are reported to the callback.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Same account precondition as fetchMessages; on success the task sends the status code with a
     * fixed one-item page.
     */
    private void countMessages(final Account account, final String prefix, final MessageStatus status,
            final OperationCallback callback) {
        if (account == null || accountHelper.getAccount() == null) {
            throw new InvalidParameterException("account cannot be empty");
        }
        new CountMessagesTask(status.getValue(), prefix, callback).execute();
    }

    private void countMessagesAfterLogin(final Activity activity, final String prefix,
            final MessageStatus status, final OperationCallback callback) {
        accountHelper.login(activity, new AccountHelper.LoginListener() {
            @Override
            public void onSuccess(Account account) {
                new CountMessagesTask(status.getValue(), prefix, callback).execute();
            }

            @Override
            public void onError(int code, String message) {
                // Login errors are reported to the callback.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private void setShortAppName(String appName) {
        this.shortAppName = appName;
    }

    private void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Returns 0 when no device info was supplied; the value goes into "ptf" as a number in JSON
     * bodies and as text in query strings.
     */
    private int getPlatform() {
        return deviceInfo == null ? 0 : deviceInfo.platformId;
    }

    /**
     * Returns null when there is no device info or no device id; org.json's put removes a key
     * whose value is null, so JSON bodies then omit "deviceid".
     */
    private String getDeviceId() {
        String deviceId = null;
        if (deviceInfo != null && deviceInfo.deviceId != null) {
            deviceId = deviceInfo.deviceId;
        }
        return deviceId;
    }

    /**
     * Wraps one message id in a list. Unlike the send path, nothing checks the account here; the
     * task's token lookup decides whether the request can go out.
     */
    private void operateMessage(String prefix, int operatorType, String messageId, final OperationCallback callback) {
        List<String> messageIds = new ArrayList<String>();
        messageIds.add(messageId);
        new MessageOperatorTask(operatorType, messageIds, prefix, callback).execute();
    }

    private void operateMessages(String prefix, int operatorType, List<String> messageIds, final OperationCallback callback) {
        new MessageOperatorTask(operatorType, messageIds, prefix, callback).execute();
    }

    /**
     * Runs only when AccountHelper already has an account; otherwise no task is created and
     * neither callback method is called.
     */
    private void notifyMessage(String prefix, SharedMessage message, final OperationCallback callback) {
        String title = shortAppName;
        String desc = appName;
        if (accountHelper.getAccount() != null) {
            new NotifyMessageTask(title, desc, message, prefix, callback).execute();
        }
    }

    /**
     * Same account guard as notifyMessage, but label1 and label2 replace the app names as title
     * and desc.
     */
    private void notifyMessageWithLabels(String prefix, SharedMessage message, String label1, String label2, final OperationCallback callback) {
        if (accountHelper.getAccount() != null) {
            new NotifyMessageTask(label1, label2, message, prefix, callback).execute();
        }
    }

    /**
     * POSTs a message for a list of aliases; the reply must contain a "failedlist" array for the
     * call to count as a success.
     */
    private final class SendMessageTask extends BaseRequestTask {

        private final List<String> aliasIds;
        private final int sendType;
        private final SharedMessage message;
        private final String title;
        private final String desc;
        private final String prefix;

        public SendMessageTask(String title, String desc, int sendType,
                List<String> aliasIds, SharedMessage message, String prefix, OperationCallback callback) {
            super(callback);
            this.title = title;
            this.desc = desc;
            this.sendType = sendType;
            this.aliasIds = aliasIds;
            this.message = message;
            this.prefix = prefix;
        }

        @Override
        protected Bundle parseResponse(JSONObject data) throws JSONException {
            Bundle result = new Bundle();
            // getJSONArray throws JSONException if "failedlist" is missing or not an array, and
            // onPostExecute then reports onFailure.
            result.putString(FAILED_LIST_KEY, data.getJSONArray(FAILED_LIST_KEY).toString());
            return result;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected HttpRequest buildRequest() {
            JSONObject body = new JSONObject();
            try {
                // Aliases go as one comma-separated string, not a JSON array.
                body.put(ALIAS_IDS_KEY, joinAliases(aliasIds));
                body.put(SEND_TYPE_KEY, sendType);
                body.put(MESSAGE_KEY, message.toJson());
                body.put(TITLE_KEY, title);
                body.put(DESC_KEY, desc);
                // Lowercases with the default locale; a null prefix throws NullPointerException
                // inside doInBackground.
                body.put(PREFIX_KEY, prefix.toLowerCase());
                body.put(USER_ID_KEY, accountHelper.getUserId());
                body.put(DEVICE_ID_KEY, getDeviceId());
                body.put(PLATFORM_KEY, getPlatform());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest.Builder builder = new HttpRequest.Builder(HOST, PATH_SEND_MESSAGE);
            builder.method = "POST";
            builder.body = body.toString();
            HttpRequest request = builder.build();
            // The user id is sent both in the body and as a query parameter.
            request.addParam(USER_ID_PARAM, accountHelper.getUserId());
            return request;
        }
    }
    /**
     * POSTs a notification with no alias list; any reply with status 0 counts as success because
     * parseResponse reads nothing.
     */
    private final class NotifyMessageTask extends BaseRequestTask {

        private final SharedMessage message;
        private final String title;
        private final String desc;
        private final String prefix;

        public NotifyMessageTask(String title, String desc, SharedMessage message, String prefix,
                OperationCallback callback) {
            super(callback);
            this.title = title;
            this.desc = desc;
            this.message = message;
            this.prefix = prefix;
        }

        @Override
        protected Bundle parseResponse(JSONObject data) throws JSONException {
            return new Bundle();
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected HttpRequest buildRequest() {
            JSONObject body = new JSONObject();
            try {
                // The message id is computed by SignatureUtil.getMD5 from the message's JSON text,
                // so the client derives it from the content rather than the server assigning it.
                body.put(MESSAGE_ID_KEY, SignatureUtil.getMD5(message.toJson().toString()));
                body.put(MESSAGE_KEY, message.toJson());
                body.put(TITLE_KEY, title);
                body.put(DESC_KEY, desc);
                body.put(PREFIX_KEY, prefix.toLowerCase());
                body.put(USER_ID_KEY, accountHelper.getUserId());
                body.put(DEVICE_ID_KEY, getDeviceId());
                body.put(PLATFORM_KEY, getPlatform());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest.Builder builder = new HttpRequest.Builder(HOST, PATH_NOTIFY_MESSAGE);
            builder.method = "POST";
            builder.body = body.toString();
            HttpRequest request = builder.build();
            request.addParam(USER_ID_PARAM, accountHelper.getUserId());
            return request;
        }
    }

    /**
     * GETs one page of messages filtered by status code; all inputs travel as query parameters and
     * no body is set.
     */
    private final class FetchMessageTask extends BaseRequestTask {

        private final int pageNo;
        private final int pageSize;
        private final int status;
        private final String prefix;

        public FetchMessageTask(int pageNo, int pageSize, int status, String prefix,
                OperationCallback callback) {
            super(callback);
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.status = status;
            this.prefix = prefix;
        }

        @Override
        protected Bundle parseResponse(JSONObject data) throws JSONException {
            Bundle result = new Bundle();
            // The "messagelist" array is required and is kept as JSON text in the Bundle.
            result.putString(MESSAGE_LIST_KEY, data.getJSONArray(MESSAGE_LIST_KEY).toString());
            return result;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected HttpRequest buildRequest() {
            HttpRequest.Builder builder = new HttpRequest.Builder(HOST, PATH_FETCH_MESSAGE);
            builder.method = "GET";
            HttpRequest request = builder.build();
            request.addParam(PAGE_NO_KEY, String.valueOf(pageNo));
            request.addParam(PAGE_SIZE_KEY, String.valueOf(pageSize));
            request.addParam(STATUS_PARAM, String.valueOf(status));
            request.addParam(PREFIX_KEY, prefix.toLowerCase());
            // API version is fixed at "1" for fetch and count.
            request.addParam(API_VERSION_KEY, "1");
            request.addParam(USER_ID_PARAM, accountHelper.getUserId());
            request.addParam(DEVICE_ID_KEY, getDeviceId());
            request.addParam(PLATFORM_KEY, getPlatform() + "");
            return request;
        }
    }

    /**
     * Counts messages by calling the fetch endpoint with page 1 and page size 1, then reading only
     * the "total" field from the reply.
     */
    private final class CountMessagesTask extends BaseRequestTask {

        private final int status;
        private final String prefix;

        public CountMessagesTask(int status, String prefix, OperationCallback callback) {
            super(callback);
            this.status = status;
            this.prefix = prefix;
        }

        @Override
        protected Bundle parseResponse(JSONObject data) throws JSONException {
            Bundle result = new Bundle();
            // getInt throws JSONException if "total" is missing or not numeric, which becomes
            // onFailure.
            result.putInt(TOTAL_KEY, data.getInt(TOTAL_KEY));
            return result;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected HttpRequest buildRequest() {
            HttpRequest.Builder builder = new HttpRequest.Builder(HOST, PATH_FETCH_MESSAGE);
            builder.method = "GET";
            HttpRequest request = builder.build();
            request.addParam(PAGE_NO_KEY, "1");
            request.addParam(PAGE_SIZE_KEY, "1");
            request.addParam(STATUS_PARAM, String.valueOf(status));
            request.addParam(PREFIX_KEY, prefix.toLowerCase());
            request.addParam(API_VERSION_KEY, "1");
            request.addParam(USER_ID_PARAM, accountHelper.getUserId());
            request.addParam(DEVICE_ID_KEY, getDeviceId());
            request.addParam(PLATFORM_KEY, getPlatform() + "");
            return request;
        }
    }

    /**
     * POSTs one operation over a list of message ids; a status-0 reply counts as success.
     */
    private final class MessageOperatorTask extends BaseRequestTask {

        private final int operatorType;
        private final String prefix;
        private final List<String> messageIds;

        public MessageOperatorTask(int operatorType, List<String> messageIds, String prefix,
                OperationCallback callback) {
            super(callback);
            this.operatorType = operatorType;
            this.messageIds = messageIds;
            this.prefix = prefix;
        }

        @Override
        protected Bundle parseResponse(JSONObject data) throws JSONException {
            return new Bundle();
        }

        @Override
        protected HttpRequest buildRequest() {
            JSONObject body = new JSONObject();
            try {
                body.put(OPERATOR_TYPE_KEY, operatorType);
                // Reuses the alias joiner, e.g. ["m1","m2"] becomes "m1,m2".
                body.put(MESSAGE_IDS_KEY, joinAliases(messageIds));
                // The prefix is sent exactly as given here, whereas the other tasks lowercase it.
                body.put(PREFIX_KEY, prefix);
                // The body carries no user id or device id; the user id travels only as a query
                // parameter.
                body.put(PLATFORM_KEY, getPlatform());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest.Builder builder = new HttpRequest.Builder(HOST, PATH_MESSAGE_OPERATOR);
            builder.method = "POST";
            builder.body = body.toString();
            HttpRequest request = builder.build();
            request.addParam(USER_ID_PARAM, accountHelper.getUserId());
            return request;
        }
    }

    /**
     * Template for all requests: subclasses supply buildRequest and parseResponse, and this class
     * handles tokens, URL building, encryption, the attempt loop and callback delivery. authToken
     * is per task instance and starts as null, so every new task fetches a token on its first
     * attempt.
     */
    private abstract class BaseRequestTask extends AsyncTask<Object, Long, HttpResult> {

        /**
         * Account type passed to AccountHelper when requesting a service token.
         */
        private static final String ACCOUNT_TYPE = "mitv_user";
        private final OperationCallback callback;
        /**
         * Cached between attempts of one task; it is replaced by refreshAuthToken and stays null
         * if the token lookup fails.
         */
        private AuthToken authToken;

        public BaseRequestTask(OperationCallback callback) {
            this.callback = callback;
        }

        protected abstract Bundle parseResponse(JSONObject data) throws JSONException;

        protected abstract HttpRequest buildRequest();

        /**
         * Builds the request on the worker thread, so the AccountHelper and device lookups inside
         * buildRequest run off the main thread.
         */
        @Override
        protected HttpResult doInBackground(Object... params) {
            return requestWithRetry(buildRequest());
        }

        /**
         * Runs on the main thread after doInBackground; requestWithRetry returns an HttpResult on
         * every path, so result is not null here.
         */
        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            if (callback != null) {
                // A success needs both an OK code and a parse without JSONException; a parse
                // failure turns it into onFailure.
                if (HttpResult.ResultCode.OK.equals(result.code)) {
                    try {
                        parseResponse(result.data);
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

        /**
         * Performs the same build-and-send as doInBackground, but synchronously on the calling
         * thread.
         */
        private HttpResult executeRequest() {
            HttpRequest httpRequest = buildRequest();
            return requestWithRetry(httpRequest);
        }

        /**
         * Applies the same OK check and parse as onPostExecute but calls neither callback method;
         * parse errors are only logged.
         */
        private void deliverResult(HttpResult result) {
            super.onPostExecute(result);
            if (callback != null) {
                if (HttpResult.ResultCode.OK.equals(result.code)) {
                    try {
                        parseResponse(result.data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    result.code.toString();
                }
            }
        }

        /**
         * Tries the request at most three times. The early returns (no token, no URL, no network,
         * null reply, status 0) end the loop at once, while a non-zero status or an unparsable
         * reply moves on to the next attempt.
         */
        private HttpResult requestWithRetry(HttpRequest httpRequest) {
            int retryLimit = 3;
            int retryCount = 0;
            String serviceToken = null;
            String securityKey = null;
            JSONObject jsonResult = null;
            // retryCount goes 0, 1, 2, and the check ++retryCount < 3 fails after the third pass,
            // so there are at most three attempts.
            do {
                if (authToken == null) {
                    refreshAuthToken();
                }
                // Checked again after refreshing because the lookup can leave authToken null; the
                // caller then gets TOKEN_ERROR without any network call.
                if (authToken == null) {
                    return new HttpResult(HttpResult.ResultCode.TOKEN_ERROR);
                }
                serviceToken = authToken.serviceToken;
                securityKey = authToken.securityKey;
                // buildUrl returns null when either token part is null, which ends the loop with
                // URL_ERROR.
                String url = buildUrl(httpRequest, serviceToken, securityKey);
                if (url == null) {
                    return new HttpResult(HttpResult.ResultCode.URL_ERROR);
                }
                if (!NetworkUtil.isConnected(context)) {
                    return new HttpResult(HttpResult.ResultCode.NETWORK_ERROR);
                }
                // For https only the URL, method and host list go to doHttps, and no body is
                // passed; for any other scheme the encrypted body goes to doHttp, and that body is
                // null for GET.
                if ("https".equalsIgnoreCase(httpRequest.scheme)) {
                    jsonResult = NetworkUtil.doHttps(url, httpRequest.method, Arrays.asList(HOSTS));
                } else {
                    jsonResult = NetworkUtil.doHttp(url, encryptBody(httpRequest, securityKey), null, httpRequest.method);
                }
                // A null reply returns SERVER_ERROR immediately instead of trying again.
                if (jsonResult == null) {
                    return new HttpResult(HttpResult.ResultCode.SERVER_ERROR);
                }
                try {
                    // A missing "status" throws JSONException, which is caught below, so the loop
                    // tries again with the same token.
                    int status = jsonResult.getInt(STATUS_KEY);
                    if (status == STATUS_OK) {
                        // A status-0 reply without a "data" object also throws, is caught, and
                        // leads to another attempt.
                        JSONObject jsonData = jsonResult.getJSONObject(DATA_KEY);
                        return new HttpResult(HttpResult.ResultCode.OK, jsonData);
                    } else if (STATUS_TOKEN_INVALID == status || STATUS_TOKEN_EXPIRED == status) {
                        // Token无效或过期，需要重新获取，然后重试
                        refreshAuthToken();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (++retryCount < retryLimit);
            // Reached only after three attempts without success; the last raw reply, which can be
            // null only if no attempt parsed, is returned with RESULT_ERROR.
            return new HttpResult(HttpResult.ResultCode.RESULT_ERROR, jsonResult);
        }

        /**
         * Called before the first attempt and after a token-invalid or token-expired reply; the
         * next loop pass builds a new URL from whatever token this leaves.
         */
        private void refreshAuthToken() {
            /**
             * 如果authToken不为空, 说明已经被服务器拒绝, 需要先将传来的authToken invalidate掉.
             */
            if (authToken != null) {
                accountHelper.invalidateAuthToken(authToken.getAuthToken());
            }
            // With an Activity context the token is requested through getServiceToken with that
            // Activity; otherwise the variant that takes no Activity is used.
            if (context instanceof Activity) {
                authToken = accountHelper.getServiceToken(ACCOUNT_TYPE, (Activity) context);
            } else {
                authToken = accountHelper.getServiceTokenNoActivity(ACCOUNT_TYPE);
            }
        }

        private String buildUrl(HttpRequest httpRequest, String serviceToken, String securityKey) {
            if (serviceToken == null || securityKey == null || httpRequest == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(httpRequest.path).append("?");
            sb.append(NetworkUtil.fromParamListToString(httpRequest.params));
            sb.append("&").append(OPAQUE_KEY).append("=").append(serviceToken);
            // Adds the scheme, host and port in front of the path after the query has been built,
            // so the origin comes first.
            sb.insert(0, httpRequest.scheme + "://" + httpRequest.host + ":" + httpRequest.port);
            return sb.toString();
        }

        /**
         * Returns the body encrypted with securityKey only for POST requests; for GET, a null key
         * or request, or any exception during encryption, it returns null, and doHttp receives a
         * null body.
         */
        private String encryptBody(HttpRequest httpRequest, String securityKey) {
            if (securityKey != null && httpRequest != null && "POST".equalsIgnoreCase(httpRequest.method)) {
                try {
                    String body = httpRequest.body;
                    String resultBody = SignatureUtil.encrypt(body, securityKey);
                    return resultBody;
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
    }
}
