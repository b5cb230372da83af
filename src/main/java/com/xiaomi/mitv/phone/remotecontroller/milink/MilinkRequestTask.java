/*
 * Runs an HTTP or HTTPS request, described by a subclass's buildRequest, on the AsyncTask thread
 * pool and hands a normalized HttpResult to deliverResult on the main thread. start creates a new
 * AsyncTask only when none exists or the last one has finished. Its background step calls
 * executeWithRetry, which builds the request once and then, on each attempt, checks connectivity,
 * builds the URL and dispatches by scheme. onPostExecute then maps a null result to
 * NULL_RESULT_ERROR, keeps data only for OK results and moves other codes into the 60000 range
 * through toErrorCode. The instance holds the context used for connectivity checks and the current
 * AsyncTask.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

public abstract class MilinkRequestTask {

    private final String taskName = "RequestTask";

    //error code
    static public final int NO_ERROR                        = 0;
    /**
     * Codes of 61001 and above are left unchanged by toErrorCode, so they reach deliverResult
     * exactly as written here.
     */
    static public final int NULL_REQUEST_ERROR              = 61001; //代表传入的request为空
    static public final int EMPTY_URL_ERROR                 = 61002; //url为空
    static public final int UNSUPPORTED_SCHEME_ERROR        = 61003; //scheme不支持
    static public final int CANCELLED_ERROR                 = 61004;
    static public final int NULL_RESULT_ERROR               = 61005;

    /**
     * Empty hook called on the main thread with the final result, including error results that are
     * built without response data; subclasses override it to receive the outcome.
     */
    protected void deliverResult(HttpResult result) {}

    private static final int RETRY_DELAY_MS = 250;
    /**
     * Counts attempts in total, not extra retries: a request failing with SERVER_ERROR every time
     * runs three times and pauses twice, 500 ms overall.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Current background run; start replaces it only once its status is FINISHED.
     */
    private AsyncTask<Void, Void, HttpResult> task;

    /**
     * context reference
     */
    private Context context;

    /**
     * make request task 
     * @param context context
     */
    public MilinkRequestTask(Context context) {
        this.context = context;
    }

    /**
     * Called on the worker thread at the start of executeWithRetry, once per retry sequence;
     * returning null ends the run with NULL_REQUEST_ERROR and no network check.
     */
    protected abstract HttpRequest buildRequest();

    /**
     * A call while a run is pending or running starts nothing and just returns this, so two
     * overlapping calls do not send two requests.
     */
    public final MilinkRequestTask start() {
        if (task == null || (task != null && task.getStatus() == AsyncTask.Status.FINISHED)) {
            task = new AsyncTask<Void, Void, HttpResult>() {

                @Override
                protected final void onPostExecute(HttpResult result) {
                    if (result == null) {
                        deliverResult(new HttpResult(HttpResult.ResultStatus.INNER_ERROR, NULL_RESULT_ERROR));
                        return;
                    }

                    if (!isCancelled()) {
                        if (result.status == HttpResult.ResultStatus.OK) {
                            deliverResult(new HttpResult(HttpResult.ResultStatus.OK, result.data, NO_ERROR));
                        } else {
                            // Non-OK results keep their status, but their code is shifted, e.g.
                            // 404 becomes 60404, and the response data is not passed on.
                            deliverResult(new HttpResult(result.status, toErrorCode(result.code)));
                        }
                    } else {
                        deliverResult(new HttpResult(HttpResult.ResultStatus.UNKNOWN_ERROR, CANCELLED_ERROR));
                    }
                }

                @Override
                protected final void onCancelled(HttpResult result) {
                    super.onCancelled(result);
                    deliverResult(new HttpResult(HttpResult.ResultStatus.INNER_ERROR, CANCELLED_ERROR));
                }

                @Override
                protected final HttpResult doInBackground(Void[] params) {
                    return runRequest();
                }

                private HttpResult runRequest() {
                    return executeWithRetry();
                }
            };
            // The shared thread pool is used instead of the serial default executor, so several of
            // these tasks can run at the same time.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return this;
    }

    /**
     * 切换到同步执行任务
     * @return HttpResult
     */
    final HttpResult executeWithRetry() {
        // Runs synchronously on the calling thread; the request built here is reused unchanged for
        // every attempt.
        HttpResult result;
        HttpRequest request = buildRequest();
        if (request == null) {
            return new HttpResult(HttpResult.ResultStatus.INNER_ERROR, NULL_REQUEST_ERROR);
        }
        int retry = 0;

        do {
            //正式执行操作
            // check network
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connectivity is checked before each attempt, so a network that comes up during the
            // pause is picked up on the next try.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean bnet = ni != null && ni.isConnectedOrConnecting();
            if (!bnet) {
                result = new HttpResult(HttpResult.ResultStatus.NETWORK_ERROR);
            } else {
                // Only GET and POST produce a URL; any other method leaves url null, which is
                // reported as EMPTY_URL_ERROR.
                String url = null;
                if ("GET".equals(request.method)) {
                    url = buildFullUrl(request);
                } else if ("POST".equals(request.method)) {
                    url = buildFullUrl(request);
                }

                if (TextUtils.isEmpty(url)) {
                    result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, EMPTY_URL_ERROR);
                } else if ("http".equals(request.scheme)) {
                    result = HttpClientUtil.sendRequest(request.method, url, request.fragment, request.headers);
                } else if ("https".equals(request.scheme)) {
                    result = HttpClientUtil.sendHttpsRequest(request.method, url, request.fragment, request.trustedHosts, request.headers);
                } else {
                    result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, UNSUPPORTED_SCHEME_ERROR);
                }
            }
            retry++;

            // OK returns at once; SERVER_ERROR and NETWORK_ERROR pause before the next attempt;
            // any other status leaves the switch and is also attempted again, without a pause,
            // until three attempts are used.
            switch (result.status) {
                case OK:
                    return result;

                //重新
                case SERVER_ERROR:
                case NETWORK_ERROR:
                    // No pause follows the third attempt, since the loop ends right after it.
                    if (retry < MAX_RETRIES) {
                        sleepRetryDelay();
                    }
                    break;
                default:
                    break;
            }
        } while(retry < MAX_RETRIES);

        // Reached only after three attempts without OK; the last attempt's result is returned.
        return result;
    }

    /**
     * Runs the same retry loop on the caller's thread, without the result mapping that
     * onPostExecute applies.
     */
    private static HttpResult runSync(MilinkRequestTask requestTask) {
        return requestTask.executeWithRetry();
    }

    /**
     * An interrupt during the pause is printed and swallowed, so the next attempt starts at once.
     */
    private static void sleepRetryDelay() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * build url without query string
     *
     * @param request http / https request
     * @return url
     */
    private static String buildBaseUrl(HttpRequest request) {
        StringBuilder url = new StringBuilder();
        url.append(request.scheme).append("://");
        url.append(request.host);
        if (request.port > 0 && request.port != 80)
            url.append(":").append(request.port);
        url.append(request.path);
        return url.toString();
    }

    private static String buildFullUrl(HttpRequest request) {
        StringBuilder url = new StringBuilder();
        // The '?' is always appended, even when paramList is empty, followed by the parameters
        // joined with '&'.
        url.append(buildBaseUrl(request)).append("?")
                .append(HttpClientUtil.joinParams(request.paramList, "&",true));
        return url.toString();
    }

    /**
     * execute http / https task
     *
     * @param request build http / https request
     * @return request result
     */
    private HttpResult performRequest(HttpRequest request) {
        // A single attempt with the same checks as executeWithRetry; it returns at the first
        // failing check and never retries.
        if (request == null) {
            return new HttpResult(HttpResult.ResultStatus.INNER_ERROR, NULL_REQUEST_ERROR);
        }

        // check network
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean bnet = ni != null && ni.isConnectedOrConnecting();
        if (!bnet) {
            return new HttpResult(HttpResult.ResultStatus.NETWORK_ERROR);
        }

        String url = null;
        if ("GET".equals(request.method)) {
            url = buildFullUrl(request);
        } else if ("POST".equals(request.method)) {
            url = buildFullUrl(request);
        }

        if (TextUtils.isEmpty(url)) {
            return new HttpResult(HttpResult.ResultStatus.URL_ERROR, EMPTY_URL_ERROR);
        }

        HttpResult result;
        if ("http".equals(request.scheme)) {
            result = HttpClientUtil.sendRequest(request.method, url, request.fragment, request.headers);
        } else if ("https".equals(request.scheme)) {
            result = HttpClientUtil.sendHttpsRequest(request.method, url, request.fragment, request.trustedHosts, request.headers);
        } else {
            result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, UNSUPPORTED_SCHEME_ERROR);
        }

        return result;
    }

    /**
     * Runs the retry loop synchronously and applies the same OK and error-code mapping as
     * onPostExecute, without the null and cancel checks.
     */
    private HttpResult normalizeResult() {
        HttpResult result = executeWithRetry();
        if (result.status == HttpResult.ResultStatus.OK) {
            return new HttpResult(HttpResult.ResultStatus.OK, result.data, NO_ERROR);
        } else {
            return new HttpResult(result.status, toErrorCode(result.code));
        }
    }

    /**
     * Codes below 60000 are offset into that range, e.g. 500 becomes 60500 and 0 becomes 60000;
     * codes of 60000 and above pass through unchanged.
     */
    static int toErrorCode(int code) {
        if (code < 60000) {
            return 60000 + code;
        }
        return code;
    }

    /**
     * 获取context引用
     * @return context
     */
    private Context getContext() {
        return context;
    }
}
