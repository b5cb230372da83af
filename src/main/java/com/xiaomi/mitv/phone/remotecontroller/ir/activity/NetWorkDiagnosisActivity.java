/*
 * Runs a network check that fetches the device list and offers to upload a diagnostic report when
 * the fetch fails. The Go button calls startTest, which checks connectivity first and then runs a
 * ConnectionTestTask. That task records the URL it builds, and its callback stores the result code
 * name and response text in status and responds. The Report button calls uploadReport, which packs
 * deviceUuid, the Base64 form of the recorded URL, status and responds into JSON and sends it on
 * RemoteDataManager's executor. These fields are shared between the test callback and the upload,
 * so a report reflects the most recent test.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager.DataCallback;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager.DeviceListTask;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult.ResultCode;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkDiagnosisActivity extends BaseActivity {

    private static final String TAG = "NetWorkDiagnosisActivity";

    TextView resultTextView;

    Button goButton;

    Button reportButton;

    ImageView checkImageView;

    TextView introTextView;

    /**
     * JSON keys used by uploadReport for the four report fields.
     */
    private final static String KEY_UUID = "uuid";
    private final static String KEY_URL = "url";
    private final static String KEY_STATUS = "status";
    private final static String KEY_RESPONDS = "responds";

    private TextView uuidTextView;
    /**
     * Both start empty, so a report sent before any test callback carries empty strings here.
     */
    String status = "";
    String responds = "";
    /**
     * Set once when the view is set up, from generateUuid.
     */
    String deviceUuid;
    /**
     * Replaced with a new object on every uploadReport call.
     */
    JSONObject reportJson;


    /**
     * Holds the most recently started test; uploadReport reads its url, and it stays null until
     * the first test runs with a connection.
     */
    ConnectionTestTask connectionTask;

    /**
     * Does the same layout inflation, view lookup, UUID computation and listener wiring as
     * onCreate.
     */
    private void initViews() {
        setContentView(R.layout.activity_network_diagnosis);
        setTitle(R.string.network_diagnosis);
        resultTextView = (TextView) findViewById(R.id.result_textview);
        resultTextView.setVisibility(View.INVISIBLE);

        uuidTextView = (TextView) findViewById(R.id.uuid_textview);
        introTextView = (TextView) findViewById(R.id.network_diagnosis_intro_textview);
        deviceUuid = generateUuid();
        uuidTextView.setText("UUID: " + deviceUuid);

        goButton = (Button) findViewById(R.id.go_button);
        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        checkImageView = (ImageView) findViewById(R.id.network_diagnosis_check_imageview);

        reportButton = (Button) findViewById(R.id.report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadReport();
            }
        });
    }

    /**
     * Hides the report button before anything else, so the button can only reappear through
     * showError for the current run.
     */
    private void startTest() {
        resultTextView.setText("开始检测");
        reportButton.setVisibility(View.INVISIBLE);
        introTextView.setText(R.string.diagnosis_intro);
        // With no connection, no task is created, so connectionTask and url keep the values from
        // any earlier run.
        if (!isNetworkAvailable(this)) {
            resultTextView.setText("网络未连接！ 请检查网络设置");
            showError(R.string.network_no_connection);
        } else {
            // The callback stores the result in status and responds for a later report and updates
            // the screen.
            connectionTask = new ConnectionTestTask(this, new DataCallback() {
                @Override
                public void onData(ResultCode code, JSONObject data) {
                    Log.e(TAG, "URL : " + connectionTask.url);
                    status = code.name();
                    responds = (data == null) ? "" : data.toString();
                    // Only ResultCode.OK counts as success; every other code shows the request
                    // error and makes the report button visible.
                    if (ResultCode.OK.equals(code)) {
                        resultTextView.setText("数据获取正常");
                        showNetworkOk();
                    } else {
                        resultTextView.setText("数据获取异常");
                        showError(R.string.data_request_error);
                    }
                }

                // A callback without a code is treated as a failure, and status is cleared so the
                // report carries an empty status.
                @Override
                public void onDataOnly(JSONObject data) {
                    resultTextView.setText("数据获取异常");
                    showError(R.string.data_request_error);
                    status = "";
                    responds = (data == null) ? "" : data.toString();
                }
            });
            // Starts the task; the outcome arrives later through the callback above, not as a
            // return value.
            connectionTask.execute();
        }
    }

    /**
     * Keeps the report button hidden on success, so only failed runs can be reported.
     */
    private void showNetworkOk() {
        checkImageView.setImageResource(R.drawable.ic_net_check_right);
        goButton.setText(R.string.repeat_diagnosis);
        introTextView.setText(R.string.network_ok);
        reportButton.setVisibility(View.INVISIBLE);

    }

    /**
     * The report button is shown for every error except network_no_connection, the case in which
     * startTest never starts a task.
     */
    private void showError(int resId) {
        if (resId != R.string.network_no_connection) {
            reportButton.setVisibility(View.VISIBLE);
        }
        checkImageView.setImageResource(R.drawable.ic_net_check_wrong);
        goButton.setText(R.string.repeat_diagnosis);
        introTextView.setText(resId);
    }

    /**
     * Derives a name-based (MD5, type 3) UUID from the ANDROID_ID bytes, so the same ID gives the
     * same UUID on every launch. When the ID equals the compared constant, it uses the telephony
     * device ID instead. If that is also null, it falls back to a random UUID, which changes each
     * time the activity is created.
     */
    private String generateUuid() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid;
        try {
            if (!androidId.equals("9774d56d682e549c")) {
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                final String deviceId = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Get uuid error:" + e.getMessage());
            deviceUuid = null;
        }
        return deviceUuid.toString();
    }

    /**
     * Each put sits in its own try block, so a failure on one key still lets the remaining keys be
     * added.
     */
    private void uploadReport() {
        reportJson = new JSONObject();
        try {
            reportJson.put(KEY_UUID, deviceUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The url key is added only after a test task has built a URL; otherwise the report has
        // just uuid, status and responds.
        if (connectionTask != null && connectionTask.url != null) {
            try {
                // Base64.DEFAULT does not set NO_WRAP, so the encoded text ends with a newline and
                // wraps long input across lines.
                String encoded = new String(Base64.encode(connectionTask.url.getBytes(), Base64.DEFAULT));
                String decoded = new String(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
                reportJson.put(KEY_URL, encoded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            reportJson.put(KEY_STATUS, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            reportJson.put(KEY_RESPONDS, responds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The report is sent with the singleton's application context and runs on
        // RemoteDataManager.executor with no parameters.
        RemoteDataManager manager = RemoteDataManager.getInstance(this);
        new RemoteDataManager.ConnectionReportTask(manager.appContext, new DataCallback() {
            @Override
            public void onData(ResultCode code, JSONObject data) {
                new StringBuilder("connection test report finish:  status: ").append(code.name())
                        .append(" response: ").append(data);
            }

            @Override
            public void onDataOnly(JSONObject data) {

            }
        }, reportJson).executeOnExecutor(RemoteDataManager.executor, new Void[0]);
    }

    /**
     * Subclasses the device list request only to capture the URL it builds, so the failing address
     * can be included in a report.
     */
    final class ConnectionTestTask extends DeviceListTask {

        String url;

        public ConnectionTestTask(Context context, DataCallback callback) {
            super(context, callback);
        }

        /**
         * Delegates URL construction to DeviceListTask unchanged and keeps a copy of the result in
         * url.
         */
        @Override
        public final String buildUrl(HttpRequest req, String area, String category) {
            String result = super.buildUrl(req, area, category);
            Log.e(TAG, "result url: " + result);
            url = result;
            return result;
        }

        private String getContext() {
            return url;
        }
    }

    /**
     * Returns true only when the connectivity service exists, an active network is present,
     * isConnected is true and the state is CONNECTED. Any exception during the lookup gives false.
     */
    private static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivity) {
                NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    /**
     * Inflates the layout, computes the UUID shown on screen and wires the Go and Report buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_network_diagnosis);
        setTitle(R.string.network_diagnosis);
        resultTextView = (TextView) findViewById(R.id.result_textview);
        resultTextView.setVisibility(View.INVISIBLE);

        uuidTextView = (TextView) findViewById(R.id.uuid_textview);
        introTextView = (TextView) findViewById(R.id.network_diagnosis_intro_textview);
        deviceUuid = generateUuid();
        uuidTextView.setText("UUID: " + deviceUuid);

        goButton = (Button) findViewById(R.id.go_button);
        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        checkImageView = (ImageView) findViewById(R.id.network_diagnosis_check_imageview);

        reportButton = (Button) findViewById(R.id.report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadReport();
            }
        });
    }
}
