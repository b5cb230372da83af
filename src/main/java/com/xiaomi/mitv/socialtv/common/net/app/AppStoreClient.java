/*
 * Runs each app store query as its own background task that builds a signed HTTP request, sends it
 * with retries, and reports the outcome through a two-method Callback on the main thread. Each
 * load or search method creates one ApiTask subclass, starts it on the shared thread pool executor
 * and returns it. The subclass decides only the path and query parameters (buildRequest) and how
 * the reply's "data" field is read (parseResponse). ApiTask handles the token, URL signing, the
 * network check, retries and dispatch. All tasks of one client build their paths from its device
 * identity and share its cancelled flag, so cancel() silences every task the client started,
 * whether pending or already running.
 */
package com.xiaomi.mitv.socialtv.common.net.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest.Builder;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.net.HttpResult.ResultCode;
import com.xiaomi.mitv.socialtv.common.net.Identity;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreClient {

    private static final String TAG = AppStoreClient.class.getSimpleName();

    /**
     * Handed to NetworkUtil.doHttps as the host list for requests whose scheme is https; requests
     * sent over plain http never read it.
     */
    private static final String[] TRUSTED_HOSTS = new String[] {
        "appstore.example"
    };

    /**
     * Value of the reply's "status" field that executeRequest accepts as success; any other value,
     * or a status that can't be read as an int, makes it try again.
     */
    public static final int STATUS_OK = 0;
    public static final String STATUS_KEY = "status";
    public static final String DATA_KEY = "data";
    public static final String INVALID_PACKAGE_KEY = "invalidPackage";
    public static final String SHELVED_PACKAGE_KEY = "shelvedPackage";
    public static final String RESULT_KEY = "result";

    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_1_ALT = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final int VALUE_10 = 10;

    /**
     * Read only for the connectivity check made before each attempt.
     */
    private final Context context;

    /**
     * May be null; getClientKey and getClientCode then fall back to defaults instead of reading
     * it.
     */
    private final Identity clientInfo;

    /** 应用商店的Host */
    private static final String HOST = "appstore.example";

    /** 应用商店的端口 */
    private static final int PORT = 80;

    /** 根据专辑查询应用 */
    private static final String ALBUM_PATH = "/app/album";

    /** Banner内容 */
    private static final String BANNER_PATH = "/app/ctrl/banner";

    /** 获取布局配置 */
    private static final String LAYOUT_PATH = "/app/ctrl/layout";

    private static final String CATEGORY_PATH = "/app/category";

    private static final String DETAIL_PATH = "/app/detail";

    private static final String FILTER_PATH = "/app/filter";

    private static final String HOT_SEARCH_PATH = "/app/hotsearch";

    private static final String PACKAGE_INFO_PATH = "/app/packageinfo";

    private static final String SEARCH_PATH = "/app/search";

    private static final String RECENT_PATH = "/metro/recent";

    private static final String TOP_CHARTS_PATH = "/app/mobile/topcharts";

    private static final String LATEST_CHARTS_PATH = "/app/mobile/latestcharts";

    /** 获取应用分类，用于Mobile */
    private static final String MOBILE_CATEGORY_PATH = "/app/mobile/category";

    private static final String ROUTE_SUFFIX_15 = "/15";

    private static final String EMPTY_PARAM_K = "";

    private static final String EMPTY_PARAM_L = "";

    private static final String KEY_PARAM = "key";

    private static final String EMPTY_PARAM_N = "";

    private static final String TOKEN_PARAM = "token";

    private static final String OPAQUE_PARAM = "opaque";

    private static final String SIZE_PARAM = "size";

    private static final String PAGE_PARAM = "page";

    private static final String PACKAGES_PARAM = "packages";

    private static final String VERSIONS_PARAM = "vers";

    private static final String DETAIL_PARAM = "detail";

    private static final String NAME_PARAM = "name";

    private static final String FILTER_PARAM = "filter";

    private static final String IDS_PARAM = "ids";

    private static final String ORDER_BY_PARAM = "orderby";

    /** Set by {@link #cancel()}; once set, results are no longer handled */
    private boolean cancelled;

    /**
     * Receives only the outcome, not the parsed data: onSuccess after parseResponse returns
     * normally, onFailure for any non-OK result or any exception from parsing. Both run on the
     * main thread, from onPostExecute.
     */
    public interface Callback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Private, so instances come only from newInstance. The flag starts false, so results are
     * delivered until cancel is called.
     */
    private AppStoreClient(Context context, Identity info) {
        this.cancelled = false;
        this.context = context;
        this.clientInfo = info;
    }

    /**
     * Sets a flag only: running tasks still finish their request, but doCallback then skips both
     * callback methods. Nothing resets the flag, so the client stays cancelled for good.
     */
    private void cancel() {
        this.cancelled = true;
    }

    private ApiTask loadRecent(int number, Callback callback) {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR so several queries can run at once instead of
        // queuing one after another. Every load method below follows this pattern and returns the
        // started task, so the caller can keep it or call AsyncTask.cancel on it.
        RecentTask task = new RecentTask(number, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadHotSearch(Callback callback) {
        HotSearchTask task = new HotSearchTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadLayout(Callback callback) {
        LayoutTask task = new LayoutTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /** 支持指定size和orderBy */
    private ApiTask loadFilter(String ids, int size, int orderBy, int page, Callback callback) {
        // Passes size and orderBy through unchanged; note that the FilterTask constructor takes
        // page before size, while this method takes size first.
        FilterTask task = new FilterTask(ids, page, size, orderBy, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /** 固定size和orderBy */
    private ApiTask loadFilterPage(String ids, int page, Callback callback) {

        // Uses the short constructor, which fills in DEFAULT_SIZE_FILTER and VALUE_7. For example,
        // ids "3" and page 2 send ids=3, page=2, size=10, orderby=7.
        FilterTask task = new FilterTask(ids, page, callback);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask searchApps(String key, int page, Callback callback) {
        // Uses the default page size of 20 and sends no filter parameter.
        SearchTask task = new SearchTask(key, page, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadDetail(String packageName, Callback callback) {
        DetailTask task = new DetailTask(packageName, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Fetch package info for the specified package
     * @param packageName The package name of the app whose info will be fetched
     * @return An {@link com.xiaomi.mitv.socialtv.common.net.app.AppStoreClient.ApiTask} reference
     */
    private ApiTask loadPackageInfo(String packageName, Callback callback) {

        // Wraps the single name in a one-element list, so the same PackageInfoTask serves both the
        // single and the batch form.
        List<String> list = new ArrayList<String>();
        list.add(packageName);

        PackageInfoTask task = new PackageInfoTask(list, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Fetch package infos for package names
     * @param packageNames The package names whose app info will be fetched
     * @return An {@link com.xiaomi.mitv.socialtv.common.net.app.AppStoreClient.ApiTask} instance
     */
    private ApiTask loadPackageInfos(List<String> packageNames, Callback callback) {
        // The task stores this list as given and reads it later, on the background thread, in
        // buildRequest, so it should not be changed after this call.
        PackageInfoTask task = new PackageInfoTask(packageNames, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask searchAppsFiltered(String key, String filter, int page, int pageSize, Callback callback) {
        // A null filter leaves the filter parameter out of the query.
        SearchTask task = new SearchTask(key, page, pageSize, filter, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadCategory(int categoryId, Callback callback) {
        CategoryTask task = new CategoryTask(categoryId, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadFeaturedFilter(Callback callback) {
        FeaturedFilterTask task = new FeaturedFilterTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadTopCharts(Callback callback) {
        TopChartsTask task = new TopChartsTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadLatestCharts(Callback callback) {
        LatestChartsTask task = new LatestChartsTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadMobileCategory(Callback callback) {
        MobileCategoryTask task = new MobileCategoryTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadBanner(Callback callback) {
        BannerTask task = new BannerTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    private ApiTask loadAlbum(int albumId, Callback callback) {
        // The album id becomes part of the request path, not a query parameter.
        AlbumTask task = new AlbumTask(albumId, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Base of every request. doInBackground runs performRequest off the main thread, and
     * onPostExecute passes the HttpResult to doCallback on the main thread. Subclasses supply the
     * token, the request and the parser.
     */
    private abstract class ApiTask extends AsyncTask<Void, Void, HttpResult> {

        /**
         * Fetched on the first attempt and reused by later retries. A null token ends the loop at
         * once, so getAuthToken is called at most once per task.
         */
        private AuthToken authToken;

        private final Callback callback;

        public ApiTask(Callback callback) {

            this.callback = callback;
        }

        private HttpResult performRequest() {
            HttpResult result = null;
            // buildRequest runs here, on the background thread, so any subclass field it reads
            // must be set in the constructor before the task is executed.
            HttpRequest req = buildRequest();

            result = executeRequest(req);

            return result;
        }

        /**
         * Makes up to maxRetry attempts. An attempt stops the loop with its own error code when
         * there is no token, no URL, no network or no reply, and stops with OK when the status
         * equals STATUS_OK. A reply with another status, or one whose status can't be read, falls
         * through and is retried. Example: three replies with status 5 send three requests and end
         * in RESULT_ERROR carrying the third reply.
         */
        private HttpResult executeRequest(HttpRequest request) {
            HttpResult result = null;
            JSONObject resultObj = null;
            // Checked by the pre-increment in the while condition: attempts run with retry at 0, 1
            // and 2, so three in all.
            final int maxRetry = 3;
            int retry = 0;
            do {
                if (authToken == null) {
                    authToken = getAuthToken();
                }

                if (authToken == null) {
                    result = new HttpResult(ResultCode.TOKEN_ERROR);
                    break;
                } else {
                    String token = authToken.token;
                    String ssec = authToken.ssec;

                    // Each attempt rebuilds and re-signs the URL from the same request and cached
                    // token.
                    String url = buildUrl(request, token, ssec);

                    if (url == null) {
                        result = new HttpResult(ResultCode.URL_ERROR);
                        break;
                    }

                    // Checked inside the loop, so losing the connection between attempts ends the
                    // retries with NETWORK_ERROR rather than sending again.
                    if (!NetworkUtil.isConnected(context)) {
                        result = new HttpResult(ResultCode.NETWORK_ERROR);
                        break;
                    }

                    // https requests go through doHttps with the trusted host list and no body
                    // argument. Any other scheme sends the output of encryptBody, which is null
                    // unless the method is POST.
                    if ("https".equalsIgnoreCase(request.scheme)) {
                        resultObj = NetworkUtil.doHttps(url, request.method, Arrays.asList(TRUSTED_HOSTS));
                    } else {
                        String sBody = encryptBody(request, ssec);

                        resultObj = NetworkUtil.doHttp(url, sBody, null, request.method);
                    }

                    // A null reply is not retried; the loop ends at once with SERVER_ERROR.
                    if (resultObj == null) {
                        result = new HttpResult(ResultCode.SERVER_ERROR);
                        break;
                    }

                    try {
                        // getInt throws when "status" is missing or not numeric. The catch below
                        // only logs it, so that attempt counts as failed and the loop retries.
                        int status = resultObj.getInt(STATUS_KEY);

                        if (status == STATUS_OK) {
                            result = new HttpResult(ResultCode.OK, resultObj);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } while (++retry < maxRetry);
            
            // Reached only when every attempt got a reply without OK status, because non-OK
            // replies leave result unset. resultObj then holds the last reply.
            if (null == result) {
                result = new HttpResult(ResultCode.RESULT_ERROR, resultObj);
            }

            return result;

        }

        /** It's synchronous and direct */
        private void doCallback(HttpResult result) {
            // The client-wide flag is read on the main thread after the request has finished, so
            // cancel stops delivery even for a task whose network call already completed.
            if (!cancelled) {
                Callback callback = this.callback;
                if (callback != null) {
                    if (ResultCode.OK.equals(result.resultCode)) {
                        try {
                            // This call decides the outcome: a normal return leads to onSuccess,
                            // while a JSONException or any other exception is logged and leads to
                            // onFailure. The Bundle it returns is not passed to the callback.
                            parseResponse(result.response);
                            callback.onSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure();
                        }
                    } else {
                        result.resultCode.toString();
                        callback.onFailure();
                    }
                }
            }
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return performRequest();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            doCallback(result);
        }

        @Override
        protected void onCancelled(HttpResult result) {
            super.onCancelled(result);
        }

        /**
         * Called on the background thread at the start of the first attempt; returning null makes
         * the task end with TOKEN_ERROR before any network call.
         */
        protected abstract AuthToken getAuthToken();

        /**
         * Called once per task, on the background thread, before any attempt.
         */
        protected abstract HttpRequest buildRequest();

        /**
         * provide specific parse behaviour in this method
         */
        protected abstract Bundle parseResponse(JSONObject body) throws JSONException;
        
        private static String buildUrl(HttpRequest request, String token, String ssec) {
            String url = null;

            if (request != null && token != null && ssec != null) {
                final StringBuilder builder = new StringBuilder();
                builder.append(request.path).append("?");
                builder.append(NetworkUtil.fromParamListToString(request.params));

                // Signed here, before the opaque parameter and the prefix are added; moving this
                // line later would change the signed text.
                final String tok = signContent(builder.toString(), token, ssec);

                builder.append("&opaque").append("=").append(tok);
                // Inserted at index 0 after signing, so the scheme, host and port stay out of the
                // signed text.
                builder.insert(0, request.scheme + "://" + request.host + ":" + request.port);
                url = builder.toString();
            }

            return url;
        }

        /**
         * Returns the body encrypted with ssec, but only for POST requests. For any other method,
         * a null ssec or request, or when encryption throws, it returns null, and that null is
         * what doHttp receives as the body.
         */
        private static String encryptBody(HttpRequest request, String ssec) {
            String result = null;
            if (ssec != null && request != null && "POST".equalsIgnoreCase(request.method)) {
                try {
                    final String body = request.body;
                    result = SignatureUtil.encrypt(body, ssec);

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

            return result;
        }

        /**
         * Signs content followed by "&token=" and the token, with the bytes of ssec as the key;
         * both are turned into bytes with the platform default charset. If signing throws, the
         * exception is logged and the initial value of result is returned, which buildUrl still
         * appends as the opaque value.
         */
        private static String signContent(String content, String token, String ssec) {
            String result = "";

            try {
                StringBuilder sb = new StringBuilder();
                sb.append(content);
                sb.append("&token=").append(token);
                result = SignatureUtil.getSignature(sb.toString().getBytes(), ssec.getBytes());
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

    }

    /**
     * Base for every concrete task here. It fixes the token source and by default reads "data" as
     * a JSON array, storing its text under RESULT_KEY. Subclasses whose reply carries an object, a
     * plain value or a single element override parseResponse.
     */
    private abstract class ArrayResultTask extends AppStoreClient.ApiTask {

        protected static final String EMPTY_PARAM_D = "";

        protected static final String EMPTY_PARAM_E = "";

        protected static final String EMPTY_PARAM_C = "";

        public ArrayResultTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final AuthToken getAuthToken() {
            // Creates a new token on every call; executeRequest calls this only once per task
            // because it caches the result in authToken.
            AuthToken result = AuthToken.create("", "");

            return result;
        }

        /**
         * <br>"data" should be provided
         */
        @Override
        protected Bundle parseResponse(JSONObject body) throws JSONException {
            Bundle bundle = null;
            // getJSONArray throws JSONException when "data" is missing or not an array, and
            // doCallback turns that into onFailure.
            JSONArray result = body.getJSONArray(DATA_KEY);
            bundle = new Bundle();
            bundle.putString(RESULT_KEY, result.toString());

            return bundle;
        }

    }

    private final class RecentTask extends ArrayResultTask {

        private final int size;

        public RecentTask(int size, Callback callback) {
            super(callback);
            this.size = size;
        }

        @Override
        protected final HttpRequest buildRequest() {
            // The path is RECENT_PATH, then "/" and the device id, "/" and the platform id, then
            // EMPTY_PARAM_N. The other tasks build their paths the same way from their own path
            // constant.
            final StringBuilder path = new StringBuilder();
            path.append(RECENT_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_N);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            // The requested count goes in as an int parameter under the name EMPTY_PARAM_N, and is
            // not part of the path.
            request.addIntParam(EMPTY_PARAM_N, size);
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

        @Override
        protected final Bundle parseResponse(JSONObject body) throws JSONException {
            // Only the first element of data is delivered. An empty array makes getJSONObject(0)
            // throw, which ends in onFailure.
            JSONArray data = body.getJSONArray(DATA_KEY);
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_KEY, data.getJSONObject(0).toString());
            return bundle;
        }
    }

    private final class HotSearchTask extends ArrayResultTask {

        public HotSearchTask(Callback callback) {
            super(callback);
        }

        /**
         * @throws JSONException
         *             if missed key "data"
         */
        @Override
        protected final Bundle parseResponse(JSONObject body) throws JSONException {
            // Overrides the array default because this reply's data is read as a JSON object; a
            // reply carrying an array there throws JSONException.
            JSONObject result = body.getJSONObject(DATA_KEY);
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_KEY, result.toString());

            return bundle;
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(HOT_SEARCH_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_E);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class LayoutTask extends ArrayResultTask {

        public LayoutTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(LAYOUT_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_C);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class FilterTask extends ArrayResultTask {
        private final String ids;

        /** Default page size */
        private final static int DEFAULT_SIZE_FILTER = 10;

        private final int orderBy;

        private final int page;

        private final int size;

        public FilterTask(String ids, int page, Callback callback) {
            // The short form fixes size at DEFAULT_SIZE_FILTER and the order at VALUE_7, and
            // delegates to the full constructor below.
            this(ids, page, DEFAULT_SIZE_FILTER, VALUE_7, callback);
        }

        public FilterTask(String ids, int page, int size, int orderBy, Callback callback) {
            super(callback);
            this.ids = ids;
            this.size = size;
            this.page = page;
            this.orderBy = orderBy;
        }

        @Override
        protected final HttpRequest buildRequest() {
            final StringBuilder path = new StringBuilder();
            path.append(FILTER_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);
            request.addParam(IDS_PARAM, ids);
            request.addParam(PAGE_PARAM, String.valueOf(page));
            request.addParam(SIZE_PARAM, String.valueOf(size));
            // orderBy is added as an int parameter, while page and size are turned into strings
            // first.
            request.addIntParam(ORDER_BY_PARAM, orderBy);
            return request;
        }

    }

    private final class SearchTask extends ArrayResultTask {
        private final String key;

        /** Default page size */
        private static final int DEFAULT_SIZE_SEARCH = 20;

        private final int page;

        private final int size;

        private final String filter;

        public SearchTask(String key, int page, Callback callback) {
            // Passes a null filter, which buildRequest then leaves out of the query.
            this(key, page, DEFAULT_SIZE_SEARCH, null, callback);
        }

        public SearchTask(String key, int page, int size, String filter, Callback callback) {
            super(callback);
            this.key = key;
            this.size = size;
            this.page = page;
            this.filter = filter;
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(SEARCH_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);
            request.addParam(NAME_PARAM, key);
            request.addParam(PAGE_PARAM, String.valueOf(page));
            request.addParam(SIZE_PARAM, String.valueOf(size));

            // Added only when set, so the short constructor's null never reaches the query.
            if (filter != null) {
                request.addParam(FILTER_PARAM, filter);
            }

            return request;
        }

    }

    private final class DetailTask extends ArrayResultTask {

        private final String packageName;

        public DetailTask(String name, Callback callback) {
            super(callback);

            this.packageName = name;
        }

        @Override
        protected final Bundle parseResponse(JSONObject body) throws JSONException {
            Bundle bundle = null;
            // data must be a JSON object here; an array or missing key throws and ends in
            // onFailure.
            JSONObject result = body.getJSONObject(DATA_KEY);
            bundle = new Bundle();
            bundle.putString(RESULT_KEY, result.toString());

            return bundle;
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(DETAIL_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            // The package name follows EMPTY_PARAM_K directly after the platform id segment, so it
            // is part of the path rather than a query parameter.
            path.append(EMPTY_PARAM_K).append(packageName);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class CategoryTask extends ArrayResultTask {

        private final int id;

        public CategoryTask(int id, Callback callback) {
            super(callback);

            this.id = id;
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(CATEGORY_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            // The category id is appended to the path after EMPTY_PARAM_D.
            path.append(EMPTY_PARAM_D).append(id);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class PackageInfoTask extends ArrayResultTask {

        /**
         * Package names whose app info will be fetched
         */
        private final List<String> packageNames;

        /**
         * Detail level
         */
        private final int detailLevel;

        public PackageInfoTask(List<String> packageNames, Callback callback) {
            super(callback);

            this.packageNames = packageNames;
            // Always 1 for this task; it is sent as the detail parameter.
            this.detailLevel = 1;
        }

        @Override
        protected final Bundle parseResponse(JSONObject body) throws JSONException {
            Bundle bundle = null;
            // getString turns a non-string data value into its JSON text, so an array or an object
            // is delivered as text, and only a missing data key makes it throw.
            String result = body.getString(DATA_KEY);
            bundle = new Bundle();
            bundle.putString(RESULT_KEY, result);

            return bundle;
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(PACKAGE_INFO_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            // Example: names [a, b, c] send packages=a,b,c and, from the loop below, vers=0,1,2.
            request.addParam(PACKAGES_PARAM, joinWithComma(packageNames));
            List<String> versionList = new ArrayList<String>();

            // one version entry per package, taken from its index in the list
            for (int i = 0; i < packageNames.size(); i++) {
                versionList.add(String.valueOf(i));
            }

            request.addParam(VERSIONS_PARAM, joinWithComma(versionList));
            request.addParam(DETAIL_PARAM, String.valueOf(detailLevel));
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    /**
     * 等同于loadFeaturedFilter
     */
    private final class FeaturedFilterTask extends ArrayResultTask {

        /**
         * Fixed ids value sent by every FeaturedFilterTask. Unlike FilterTask, this task sends no
         * page, size or orderby parameters.
         */
        private static final String FEATURED_IDS = "56,0";

        public FeaturedFilterTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(FILTER_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(IDS_PARAM, FEATURED_IDS);
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class TopChartsTask extends ArrayResultTask {

        public TopChartsTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            // Same request shape as LatestChartsTask apart from the path constant. Both deliver
            // data through the inherited array parser.
            path.append(TOP_CHARTS_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class LatestChartsTask extends ArrayResultTask {

        public LatestChartsTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(LATEST_CHARTS_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class MobileCategoryTask extends ArrayResultTask {

        public MobileCategoryTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            // Read with the inherited parser, so this reply's data must be a JSON array.
            path.append(MOBILE_CATEGORY_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_L);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class BannerTask extends ArrayResultTask {

        public BannerTask(Callback callback) {
            super(callback);
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(BANNER_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            // Uses EMPTY_PARAM_C after the platform id, as LayoutTask does.
            path.append(EMPTY_PARAM_C);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private final class AlbumTask extends ArrayResultTask {
        private final int albumId;

        public AlbumTask(int albumId, Callback callback) {

            super(callback);
            this.albumId = albumId;
        }

        @Override
        protected final Bundle parseResponse(JSONObject body) throws JSONException {
            Bundle bundle = null;
            // Album data is read as a JSON object, not through the inherited array parser.
            JSONObject result = body.getJSONObject(DATA_KEY);
            bundle = new Bundle();
            bundle.putString(RESULT_KEY, result.toString());

            return bundle;
        }

        @Override
        protected final HttpRequest buildRequest() {
            StringBuilder path = new StringBuilder();
            path.append(ALBUM_PATH);
            path.append("/").append(getClientKey());
            path.append("/").append(getClientCode());
            path.append(EMPTY_PARAM_K).append(albumId);
            HttpRequest request = new Builder(HOST, path.toString()).setSchemeAndPort("http", PORT).build();
            request.addParam(KEY_PARAM, EMPTY_PARAM_K);

            return request;
        }

    }

    private static AppStoreClient newInstance(Context context, Identity info) {
        // The only way to create a client. Each call gives a client with its own cancelled flag,
        // so cancelling one client does not affect tasks started by another.
        AppStoreClient client = new AppStoreClient(context, info);

        return client;
    }

    // ****************util method**********************/

    private static String joinWithComma(List<String> names) {
        // Appends each name followed by a comma, then drops the last comma. For example, [a, b]
        // gives "a,b", and an empty list gives an empty result. A null list throws
        // NullPointerException in the loop.
        StringBuilder sb = new StringBuilder();

        for (String name : names) {
            sb.append(name).append(",");
        }

        // Whenever the list has at least one name the text ends with a comma, so this check fails
        // only for an empty list.
        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private int getClientCode() {
        // Sent as the second path segment; falls back to 0 when no identity was given.
        return clientInfo != null ? clientInfo.platformId : 0;
    }

    private String getClientKey() {
        // Sent as the first path segment; falls back to null when no identity was given.
        return clientInfo != null ? clientInfo.deviceId : null;
    }

}
