/*
 * Queues local APK files and sends them one at a time to a host on port 6095 as multipart HTTP
 * POSTs, each guarded by a session check. addApk appends to the queue and, when idle, starts
 * CheckSessionTask. A 200 status launches PostApkTask, a 408 opens a full-screen code-entry popup
 * whose buttons retry the check with the typed code or cancel, and any other status fails the
 * whole queue. PostApkTask uploads the head of the queue, reports the outcome, drops it and checks
 * the session again while entries remain. Results and time-based progress estimates reach the
 * UploadListener on the main thread through handler, and the shared uploading flag marks when a
 * task is running.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.phone.assistant.ui.widget.AcodeInputWidget;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUploader {
    /**
     * Both callbacks are posted to the main looper. onProgress gets a fraction of the file size;
     * onFinish gets true only for an apk whose POST answered 200, and false for every apk still
     * queued when a check or upload fails while a listener is set.
     */
    public interface UploadListener {
        public void onProgress(LocalApkInfo apk, float progress);
        public void onFinish(LocalApkInfo apk, boolean result);
    }

    private static final int HTTP_OK = 200;
    private static final int HTTP_TIMEOUT = 408;

    private static final int SESSION_ERROR_CODE = 1000 + 12;

    private static final String MULTIPART_BOUNDARY = "--------httpPostFromPhone";

    /**
     * Set on the first getInstance call; the private constructor leaves that as the only way to
     * get an instance.
     */
    private static ApkUploader INSTANCE = null;

    /**
     * Estimates progress by time rather than by bytes written: a ProgressPollRunnable adds
     * chunkSize to uploadedLength every intervalMs until it reaches the apk's file size or
     * updating turns false.
     */
    public final class UploadProgress {
        /**
         * 40960 bytes are credited per tick, so with 120 ms ticks a 409600-byte apk reports 0.1,
         * 0.2 and so on up to 1.0 over about 1.2 seconds.
         */
        int chunkSize = 4096 * 10;
        int intervalMs = 120;
        LocalApkInfo currentApk;
        public UploadListener callback;
        int uploadedLength;
        /**
         * Volatile because the poll thread reads it while dispatchResult clears it from another
         * thread to end polling.
         */
        volatile boolean updating;

        public UploadProgress() {
        }

        /**
         * Does nothing unless both an apk and a callback are set, so no progress is reported
         * before setListener; otherwise it resets the estimate and starts a fresh poll thread for
         * this apk.
         */
        private void startUpdating(LocalApkInfo apk) {
            if (apk != null && callback != null) {
                currentApk = apk;
                uploadedLength = 0;
                updating = true;
                new Thread(new ProgressPollRunnable(UploadProgress.this, apk, handler)).start();
            }
        }

        private void stopUpdating() {
            updating = false;
        }

        private int getUploadedLength() {
            return uploadedLength;
        }

        private void setCallback(UploadListener callback) {
            this.callback = callback;
        }
    }

    public static ApkUploader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApkUploader();
        }
        return INSTANCE;
    }

    static final String TAG = ApkUploader.class.getCanonicalName();

    public UploadProgress progress = new UploadProgress();

    /**
     * Upload queue; index 0 is the apk being checked or posted, and it leaves only through
     * finishCurrentApk or when a failure clears the whole list.
     */
    public ArrayList<LocalApkInfo> apkList = new ArrayList<LocalApkInfo>();

    /**
     * True from a task's onPreExecute until its onPostExecute; addApk starts a check only while it
     * is false, and the popup's click handler only dismisses while it is true.
     */
    public boolean uploading = false;

    /**
     * Address of the receiving device, overwritten by each addApk; while it is null both tasks
     * skip the network and yield -1.
     */
    public String host = null;

    private String port = "6095";

    private String path = "phoneAppInstallV2";

    /**
     * Sent as the session query parameter; it holds the literal "null" until a code is typed into
     * the input widget.
     */
    private String sessionId = "null";

    public UploadListener listener;

    /**
     * Bound to the main looper so listener callbacks, toasts and keyboard hiding run on the UI
     * thread even when posted from background tasks.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    Toast toast = null;

    /**
     * Weak so the singleton does not keep an activity alive; every UI helper returns without
     * effect once this is cleared or the activity is collected.
     */
    public WeakReference<Activity> activityRef;

    private PopupWindow popupWindow;

    private AcodeInputWidget inputWidget;

    private ApkUploader() {
    }

    /**
     * Reads the body line by line, trims each line and joins them without separators, then parses
     * the text; returns null when no stream came back or the text is not a JSON object, and a read
     * error keeps whatever was read so far.
     */
    private static JSONObject httpGetJson(String urlStr) {
        JSONObject jsonResult = null;

        StringBuilder sb = new StringBuilder();
        InputStream is = httpGetStream(urlStr);
        if (is != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            try {
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String result = sb.toString();
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonResult = jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonResult;
    }

    private void setActivity(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Replaces the list with an extended copy instead of appending in place; a call made while a
     * task runs only queues the apk, and the task chain reaches it later.
     */
    private void addApk(LocalApkInfo apk, String host) {
        this.host = host;

        ArrayList<LocalApkInfo> newApkList = new ArrayList<LocalApkInfo>();
        newApkList.addAll(apkList);
        newApkList.add(apk);
        apkList = newApkList;
        if (!uploading) {
            new CheckSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setListener(UploadListener listener) {
        this.listener = listener;
        progress.setCallback(listener);
    }

    /**
     * With true only the head is reported, and its removal is left to finishCurrentApk; with false
     * the whole queue is emptied and each entry is reported as failed, which also ends the task
     * chain. Without a listener or with an empty queue nothing happens.
     */
    private void uploadPending(boolean result) {
        if (listener != null && !apkList.isEmpty()) {
            final LocalApkInfo apk = apkList.get(0);
            if (result) {
                dispatchResult(true, apk);
            } else {
                ArrayList<LocalApkInfo> tmp = new ArrayList<LocalApkInfo>();
                tmp.addAll(apkList);
                apkList.clear();
                for (LocalApkInfo t : tmp) {
                    dispatchResult(false, t);
                }
            }
        }
    }

    /**
     * Clears updating first so the poll thread ends at its next check; listener is read again on
     * the main thread, so clearing it in between suppresses the callback.
     */
    private void dispatchResult(final boolean result, final LocalApkInfo apk) {
        progress.updating = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(apk, result);
                }
            }
        });
    }

    /**
     * Buffers the whole response entity in memory and shuts the client down before returning the
     * buffered content; an IOException yields null.
     */
    private static InputStream httpGetStream(String urlStr) {
        InputStream is = null;
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        try {
            httpClient = new DefaultHttpClient(conMgrParams());
            httpGet = new HttpGet(urlStr);

            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(resEntity);
                is = bufHttpEntity.getContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Allows 5 s to connect and 10 s of waiting for data on each read.
     */
    private static HttpParams conMgrParams() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return params;
    }

    /**
     * Checks whether we are connected to a session. The caller must not be in the ui thread.
     *
     * @return 200 if successful
     *         408 (HTTP_TIMEOUT) if a session code has to be entered
     *         or another value on failure
     */
    private int checkSession() {
        // A GET on host, port and path with query checkSessionId and the current sessionId; a
        // failed request passes null to parseStatus.
        int result = ResponseJsonParser.parseStatus(
                httpGetJson("http://" + host + ":" + port + "/" + path
                        + "?query=checkSessionId&session=" + sessionId));
        return result;
    }

    private void closeSession() {
        // Asks the host to close its session dialogue; called only from CloseSessionTask, off the
        // UI thread, after the user cancels code entry.
        com.evlerio.network.HttpsUtils.getJson("http://" + host + ":" + port + "/" + path
                + "?query=closeSessionDialogue");
    }

    /**
     * Upload the next apk in the queue.
     *
     * @return the http response code, or -1 on failure.
     */
    private int postApk() {
        // Assumes a non-empty queue; PostApkTask checks that before calling.
        LocalApkInfo curApk = apkList.get(0);
        String urlStr = "http://" + host + ":" + port + "/" + path + "?session=" + sessionId;
        String end = "\r\n";
        String twoHyphens = "--";
        int res = -1;
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            // The 10 s read timeout also bounds the wait for the reply after the body is sent.
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setDoInput(true);
            con.setDoOutput(true);
            // A chunk length of 0 picks the default chunk size, so the file is streamed instead of
            // being buffered to compute a Content-Length.
            con.setChunkedStreamingMode(0);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Accept", "text/*");
            // The local file path travels in a custom FileName header, while the multipart
            // filename carries the app name.
            con.addRequestProperty("FileName", curApk.getFilePath());
            con.setRequestProperty("Content-Type", "multipart/form-data; " +
                    "boundary=" + MULTIPART_BOUNDARY);

            // Body layout: two hyphens and the boundary, CRLF, the Content-Disposition line, an
            // empty line, the raw file bytes, CRLF, then the boundary wrapped in two hyphens on
            // each side to close the part.
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + MULTIPART_BOUNDARY + end);
            ds.writeBytes("Content-Disposition: form-data;" +
                    "name=\"Filedata\"; filename=\"");
            // Written as UTF-8 bytes because writeBytes keeps only the low byte of each char and
            // would garble non-ASCII app names.
            ds.write(curApk.getAppName().getBytes("UTF-8"));
            ds.writeBytes("\"" + end);
            ds.writeBytes(end);

            // update progress callback info
            progress.startUpdating(curApk);

            // Progress polling started above runs on its own thread, independently of this copy
            // loop.
            fStream = new FileInputStream(curApk.getFilePath());
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }

            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + MULTIPART_BOUNDARY + twoHyphens + end);
            fStream.close();
            ds.flush();
            ds.close();

            // Reading the status waits for the server's reply; any exception before this leaves
            // res at -1 and disconnects.
            res = con.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            if (con != null) {
                con.disconnect();
            }
        } finally {
            // On success both streams were already closed above, and closing a Closeable twice has
            // no effect; these calls cover the exception paths.
            closeQuietly(fStream);
            closeQuietly(ds);
        }
        return res;
    }

    /**
     * Logs instead of throwing, so cleanup in a finally block cannot replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<LocalApkInfo> getApkList() {
        return apkList;
    }

    private int getUploadedLength() {
        return progress.getUploadedLength();
    }

    /**
     * Marks uploading in onPreExecute, asks the host off the UI thread, and in onPostExecute picks
     * the next step from the returned status.
     */
    public final class CheckSessionTask extends AsyncTask<Void, Void, Integer> {
        public CheckSessionTask() {
        }

        private Integer checkSession() {
            Integer result = -1;

            // An empty queue or unknown host gives -1, which falls into the failure branch and
            // shows the session error.
            if (!apkList.isEmpty() && host != null) {
                result = ApkUploader.this.checkSession();
            }
            return result;
        }

        private void onCheckResult(Integer result) {
            uploading = false;
            if (HTTP_OK == result) {
                dismissInputDialog();
                new PostApkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (HTTP_TIMEOUT == result) {
                showInputDialog();
            } else {
                dismissInputDialog();
                handler.postDelayed(new ShowSessionErrorRunnable(ApkUploader.this), 150);
                uploadPending(false);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return checkSession();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // uploading is cleared even on success, but executeOnExecutor runs PostApkTask's
            // onPreExecute synchronously, which sets it again at once.
            uploading = false;
            if (HTTP_OK == result) {
                dismissInputDialog();
                new PostApkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (HTTP_TIMEOUT == result) {
                // The popup stays up and its click handler drives the next check; uploading is
                // left false so that handler proceeds.
                showInputDialog();
            } else {
                dismissInputDialog();
                // The error toast is delayed 150 ms, after the dismissal and the 50 ms keyboard
                // hiding have been queued.
                handler.postDelayed(new ShowSessionErrorRunnable(ApkUploader.this), 150);
                uploadPending(false);
            }
        }

        @Override
        protected void onPreExecute() {
            uploading = true;
        }
    }

    /**
     * Uploads the queue head, then on the UI thread removes it and starts a new session check for
     * the next entry, so each apk is checked again before its POST.
     */
    private final class PostApkTask extends AsyncTask<Void, Void, Integer> {
        private PostApkTask() {
        }

        /**
         * Runs entirely on the background thread, including the listener dispatch through
         * uploadPending.
         */
        private Integer uploadApk() {
            Integer result = -1;
            if (!apkList.isEmpty() && host != null) {
                result = ApkUploader.this.postApk();
                if (result == HTTP_OK) {
                    try {
                        // Waits 15 s after a 200 before success is reported; the next apk's check
                        // waits as well, since finishCurrentApk runs only after this returns.
                        Thread.sleep(15 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    uploadPending(true);
                } else {
                    uploadPending(false);
                }
            }
            return result;
        }

        /**
         * After a failure uploadPending has already emptied the queue, so neither branch runs and
         * the chain ends; after success this drops the reported head.
         */
        private void finishCurrentApk() {
            uploading = false;
            if (apkList.isEmpty() == false) {
                apkList.remove(0);
            }
            if (apkList.isEmpty() == false) {
                new CheckSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return uploadApk();
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishCurrentApk();
        }

        @Override
        protected void onPreExecute() {
            uploading = true;
        }
    }

    /**
     * Fire-and-forget: no result is read and nothing runs on the UI thread afterwards.
     */
    private final class CloseSessionTask extends AsyncTask<Void, Void, Void> {
        private CloseSessionTask() {
        }

        private Void closeSession() {
            ApkUploader.this.closeSession();
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return closeSession();
        }
    }

    private void clearActivity() {
        activityRef = null;
    }

    private void clearListener() {
        listener = null;
    }

    /** Hides the keyboard after a given duration.
     */
    private void hideKeyboardDelayed() {
        handler.postDelayed(new HideKeyboardRunnable(this), 50);
    }

    /** Closes the input dialog. */
    private void dismissInputDialog() {
        // Only a popup that is currently showing is dismissed, and only then is the keyboard
        // hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            hideKeyboardDelayed();
        }
    }

    /**
     * Same toast reuse as showToast, with the session-error string.
     */
    private void showSessionError() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                String text = activity.getString(R.string.app_check_session_error);
                if (activityRef != null && activityRef.get() != null) {
                    Activity theActivity = activityRef.get();
                    if (toast == null) {
                        toast = Toast.makeText(theActivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (toast.getView().isShown()) {
                        toast.setText(text);
                    } else {
                        toast.setText(text);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Reuses one Toast: on first use it is created and shown; afterwards its text is replaced, and
     * it is shown again when its view is not on screen.
     */
    private void showToast(String text) {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            if (toast == null) {
                toast = Toast.makeText(activity.getApplicationContext(),
                        text, Toast.LENGTH_SHORT);
                toast.show();
            }
            if (toast.getView().isShown()) {
                toast.setText(text);
            } else {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Builds a new focusable, full-screen popup over the decor view unless one is already showing,
     * in which case a repeated 408 only makes the widget show its error guide; a finishing
     * activity gets neither.
     */
    private void showInputDialog() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        Activity activity = activityRef.get();
        if (!activity.isFinishing()) {
            if (popupWindow == null || !popupWindow.isShowing()) {
                inputWidget = (AcodeInputWidget) View.inflate(activity.getApplicationContext(),
                        R.layout.widget_acode_input, null);
                inputWidget.dialogListener = clickListener;

                Point point = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(point);
                // Sized to the whole display; the final true makes the popup focusable so the code
                // field can take keyboard input.
                popupWindow = new PopupWindow(inputWidget, point.x,
                        point.y, true);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
            } else {
                inputWidget.showErrorGuide();
            }
        }
    }

    /**
     * Button handler for the code popup: id 1 retries the check with the typed code, any other id
     * cancels, and while a task is running a click only dismisses.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (uploading) {
                dismissInputDialog();
            } else if (id == 1) {

                // An empty entry falls back to the literal "null" that the field started with.
                sessionId = inputWidget.getACode();
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = "null";
                }
                new CheckSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else { // cancel respond to negative answer
                dismissInputDialog();
                // Cancelling tells the host to close its session dialog and fails every queued
                // apk.
                new CloseSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                uploadPending(false);
            }
        }
    };
}
