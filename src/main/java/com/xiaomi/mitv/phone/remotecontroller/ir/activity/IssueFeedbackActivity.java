/*
 * Shows a feedback form for one saved remote device, looked up by the int id in the launching
 * intent, and closes at once if no device matches. The send button calls sendFeedback right away
 * on Wi-Fi, and on other network types only after the user confirms a ConfirmDialog. sendFeedback
 * rejects an empty description, fills a FeedbackRequest whose fields depend on the runtime class
 * of the device's DeviceType, and passes it to Analytics2.reportFeedback before showing a success
 * toast and closing. The device field, set once in onCreate, is the state every later method
 * reads.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BoxDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.event.FeedbackRequest;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public class IssueFeedbackActivity extends BaseActivity {

    public static final String TAG = "FeedbackActivity";
    public static final String EXTRA_DEVICE_MODEL_ID = "device_model_id";

    EditText descriptionInput;

    TextView sendButton;
    /**
     * Stays null until onCreate finds a match, and initViews runs only when it is non-null.
     */
    RemoteDevice device = null;

    private Handler handler;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_DEVICE_MODEL_ID)) {
            // -1 is only the fallback for a wrong-typed extra; hasExtra was already checked, so
            // any id that findDeviceById cannot resolve ends in finish below.
            int deviceId = intent.getIntExtra(EXTRA_DEVICE_MODEL_ID, -1);
            device = DeviceModelManager.getInstance().findDeviceById(deviceId);
        }

        // On a miss, finish() runs without setContentView, so initViews never runs and the view
        // fields stay null.
        if (device == null) {
            // no device with that id
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_issue_feedback);
        setTitle(R.string.feedback);

        ((TextView) findViewById(R.id.device_name)).setText(device.name);
        ((ImageView) findViewById(R.id.device_icon)).setImageResource(DeviceInfoFactory.getExtendedHomeIcon(device.getKind()));
        descriptionInput = (EditText) findViewById(R.id.feedback_desc);
        sendButton = (TextView) findViewById(R.id.btn_send_feedback);

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // on Wi-Fi send right away, otherwise ask for confirmation first
                if (NetworkUtils2.getNetworkType(IssueFeedbackActivity.this) != ConnectivityManager.TYPE_WIFI) {
                    // Any result other than Wi-Fi takes this path, mobile data included.
                    ConfirmDialog dialog = new ConfirmDialog(IssueFeedbackActivity.this);
                    dialog.listener = new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onResult(boolean confirmed, boolean isForever) {
                            // Only the confirmed flag decides; isForever is not read, so the
                            // dialog appears again on every non-Wi-Fi tap.
                            if (confirmed) {
                                sendFeedback();
                            }
                        }
                    };
                    dialog.show();
                } else {
                    sendFeedback();
                }
            }
        });
    }

    private void sendFeedback() {
        FeedbackRequest feedback = new FeedbackRequest();
        DeviceType device_type = device.device;
        feedback.deviceName = device.name;
        // The check runs after any confirmation dialog, so an empty description shows a toast and
        // returns without reporting or closing the screen.
        final String des = descriptionInput.getText().toString();
        if (des == null || des.length() == 0) {
            Toast.makeText(IssueFeedbackActivity.this, getString(R.string.feedback_input_desc), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only MatchRecord devices get type, brand, model, description and vendor filled;
        // DeviceInfo and BoxDeviceType devices send just deviceName and deviceType, and any other
        // DeviceType leaves deviceType unset.
        if (device_type instanceof MatchRecord) {
            MatchRecord mr = (MatchRecord) device_type;
            int kind = mr.getType();
            // The record's numeric kind is turned into a localized type name through the base
            // context.
            feedback.typeName = DeviceInfoFactory.getDeviceName(getBaseContext(), kind);
            feedback.brandName = mr.getBrandName();
            feedback.modelName = mr.getModelName();
            feedback.description = descriptionInput.getText().toString();
            feedback.deviceType = "ir";
            feedback.vendorId = ((MatchRecord) device_type).getVendorId();
            // match types 10001 and 10000 carry no match id
            if (device_type.getType() != 10001 && device_type.getType() != 10000) {
                feedback.matchId = ((MatchRecord) device_type).getMatchId();
            }
        } else if (device_type instanceof DeviceInfo) {
            feedback.deviceType = "milink";
        } else if (device_type instanceof BoxDeviceType) {
            feedback.deviceType = "bluetooth";
        }

        Analytics2.reportFeedback(feedback);

        // Disabling the button blocks a second tap from reporting the same feedback again while
        // the activity finishes.
        sendButton.setEnabled(false);
        Toast.makeText(this, getString(R.string.feedback_keys_success),
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Returns the match id of the device's MatchRecord, or null when no device is loaded; the cast
     * requires device.device to be a MatchRecord.
     */
    private String getModelVersion() {
        return device != null ? ((MatchRecord) device.device).getMatchId() : null;
    }

    private String getModelNumber() {
        return device != null ? ((MatchRecord) device.device).getModelName() : null;
    }

    private String getModelCode() {
        return device != null ? ((MatchRecord) device.device).getBrandName() : null;
    }
}
