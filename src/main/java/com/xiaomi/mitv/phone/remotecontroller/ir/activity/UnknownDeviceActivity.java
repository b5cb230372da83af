/*
 * Lets the user report a remote device that has no match, sending its brand, its model and a model
 * name the user types as feedback. onCreate reads a RemoteInfo2 from the intent and then initViews
 * builds the form. The submit button sends at once on Wi-Fi and otherwise only after the user
 * agrees in a ConfirmDialog. submitModel locks the form and shows loading while a FeedbackTask
 * runs on RemoteDataManager's executor. Success opens CommitDoneActivity and ends this screen with
 * RESULT_OK, while failure unlocks the form and shows a toast; backing out records a
 * match_fail_back analytics event.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 未知设备，反馈处理类
 * 
 */
public class UnknownDeviceActivity extends LoadingActivity {
    public static final String TAG = "UnknownDeviceActivity";
    /**
     * Read from the launch intent's type_info extra, and null if that read throws. After a
     * successful submit it is passed on to CommitDoneActivity under the same key.
     */
    private RemoteInfo2 typeInfo;
    /**
     * submitButton and modelInput are disabled together while a submission runs and re-enabled
     * together by showSubmitFailed.
     */
    private Button submitButton;

    private EditText modelInput;
    private RemoteDataManager irManager;

    /** Takes the agreement dialog's two flags from UnknownDeviceListener. */
    interface AgreementCallback {
        void onAgreementResult(boolean agree, boolean notifyWhenNon4GNetwork);
    }

    /**
     * Taps on the loading view do nothing.
     */
    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        // Retries from the load-failure view only on Wi-Fi; on any other network state the tap has
        // no effect, and no confirmation dialog is offered here.
        if (NetworkUtils2.getNetworkState(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI) {
            submitModel();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_unknown_device);
        setTitle(R.string.unkown_device_title);

        // Without typeInfo, the type and brand labels keep whatever text the layout gives them.
        if (typeInfo != null) {
            TextView t = (TextView) findViewById(R.id.device_type);
            // The type label shows the name resource that DeviceInfoFactory picks for brandId, and
            // the second label shows the model string.
            t.setText(DeviceInfoFactory.getDeviceNameRes(typeInfo.brandId));
            t = (TextView) findViewById(R.id.device_brand);
            t.setText(typeInfo.model);
        }
        modelInput = (EditText) findViewById(R.id.edit_model);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // network state 1 submits directly, any other state asks for confirmation first
                if(NetworkUtils2.getNetworkState(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI){
                    submitModel();
                }else{
                    ConfirmDialog dialog = new ConfirmDialog(UnknownDeviceActivity.this);
                    dialog.show();
                    // The listener is attached after show(). Only the agree flag decides whether
                    // submitModel runs; the second flag does not change the outcome here.
                    dialog.listener = (agree, open) -> onAgreementResult(agree, open);
                }
            }

            private void onAgreementResult(boolean agree, boolean notifyWhenNon4GNetwork) {
                if (agree) {
                    submitModel();
                }
            }
        });
    }

    /**
     * 提交后跳转至结果界面
     */
    private void startCommitDone() {
        // Setting RESULT_OK before finish lets the activity that launched this screen see that
        // feedback was sent, and finishing means the back key from the result screen does not
        // return to the form.
        Intent intent = new Intent(this, CommitDoneActivity.class);
        intent.putExtra("type_info", typeInfo);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    final void submitModel() {
        // Locking the input and button before the request stops a second tap from starting another
        // FeedbackTask while one is in flight; showSubmitFailed undoes these steps.
        modelInput.setEnabled(false);
        submitButton.setEnabled(false);
        showLoading();

        // Sends typeInfo.brand, typeInfo.model and the typed text. Only ResultCode.OK leads to
        // startCommitDone; any other code, or a reply that arrives through onDataOnly, goes to
        // showSubmitFailed.
        new RemoteDataManager.FeedbackTask(irManager.appContext, new RemoteDataManager.DataCallback() {
            @Override
            public void onData(HttpResult.ResultCode code, JSONObject result) {
                if (HttpResult.ResultCode.OK.equals(code)) {
                    startCommitDone();
                } else {
                    showSubmitFailed();
                }
            }

            @Override
            public void onDataOnly(JSONObject result) {
                showSubmitFailed();
            }
        }, typeInfo.brand, typeInfo.model, modelInput.getText().toString())
                .executeOnExecutor(RemoteDataManager.executor, new Void[0]);
    }

    /**
     * 提交失败
     */
    private void showSubmitFailed() {
        hideLoading();
        modelInput.setEnabled(true);
        submitButton.setEnabled(true);
        // The toast tells the user to connect before retrying when there is no connection, and
        // otherwise simply to retry.
        if (!NetworkUtil.isConnected(UnknownDeviceActivity.this)) {
            Toast.makeText(UnknownDeviceActivity.this, getString(R.string.connect_to_retry), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UnknownDeviceActivity.this, getString(R.string.submit_fail_retry), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // irManager must be set before any submit, because submitModel reads irManager.appContext.
        irManager = RemoteDataManager.getInstance(UnknownDeviceActivity.this);
        Intent intent = getIntent();
        try {
            // A failed read is printed and leaves typeInfo null. initViews runs after this because
            // it reads typeInfo.
            typeInfo = (RemoteInfo2) intent.getSerializableExtra("type_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // The event stores brandId under deviceType and the model under the key brand. Any
            // exception here, including one from a null typeInfo, is caught and printed after the
            // default back handling has already run.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("deviceType", String.valueOf(typeInfo.brandId));
            map.put("brand", String.valueOf(typeInfo.model));
            Analytics2.trackEvent("ir", "match_fail_back", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
