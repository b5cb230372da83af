/*
 * Shows the list of device types a remote can be added for, then hands the chosen type to the next
 * matching or editing screen. On creation the list is first filled with the default types, then
 * RemoteDataManager fetches types from the network and the result is merged with the default types
 * through mergeSupportedTypes. If LocalDataManager is not locked and the fetch is still running
 * after 5 seconds, a Timer task cancels it, sets the fallback flag and starts the load again. A
 * tap builds a RemoteInfo2 from the row's DKDeviceType and routes it by device id. A RESULT_OK
 * from any screen opened with REQUEST_CODE_EDIT closes this activity with RESULT_OK too.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.DeviceTypeAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceTypeResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AddDeviceActivityV52 extends LoadingActivity implements View.OnClickListener {
    public static final String TAG                   = "AddDeviceActivityV4";
    private static final int   REQUEST_CODE_EDIT     = 100;
    private FlexibleListView   deviceListView;
    private DeviceTypeAdapter  deviceAdapter;
    private AsyncTask          loadTypesTask;
    /**
     * The pending timeout task, kept so that a new schedule can cancel the previous one and only
     * one timeout is ever pending.
     */
    private SpeedCheckTimeoutTask speedCheckTimeoutTask;

    /**
     * Created lazily by scheduleSpeedCheckTimeout and set back to null by cancelSpeedCheckTimer,
     * because a cancelled java.util.Timer cannot schedule again.
     */
    Timer speedCheckTimer;

    /**
     * Loading changes are posted through the main-thread handler, because loadDeviceTypes can also
     * run on the Timer thread after a timeout.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Runs on the Timer's background thread. It holds the activity through a WeakReference, so a
     * pending timeout does not keep a destroyed activity reachable; if the activity is already
     * collected, it does nothing.
     */
    private static final class SpeedCheckTimeoutTask extends TimerTask {
        private WeakReference<AddDeviceActivityV52> activityRef;

        protected SpeedCheckTimeoutTask(AddDeviceActivityV52 activity) {
            activityRef = new WeakReference<AddDeviceActivityV52>(activity);
        }

        @Override
        public final void run() {
            Log.w(TAG, "speed check timeout");
            final AddDeviceActivityV52 activity = activityRef.get();
            if (activity != null) {
                Log.w(TAG, "time out");
                activity.onSpeedCheckTimeout();
            }
        }
    }

    protected final void onSpeedCheckTimeout() {
        Log.w(TAG, "speed check timeout");
        // The fetch is abandoned only if it is still running; a fetch that has already finished is
        // left alone.
        if (loadTypesTask != null && loadTypesTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTypesTask.cancel(true);

            // short pause after cancelling before retrying with the fallback source
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // The flag is set before reloading, so the second fetchDevices call runs with fallback
            // enabled.
            LocalDataManager.setFallback(true);
            loadDeviceTypes();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_v4);
        setTitle(R.string.add_control);

        deviceListView = (FlexibleListView)findViewById(R.id.ir_devices_listview);
        deviceAdapter = new DeviceTypeAdapter(this, this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setCanLoadMore(false);
        deviceListView.setCanPullDown(false);
        // Default types are shown right away, so the list is not empty while the network fetch is
        // running.
        refreshDefaultDevices();
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));

        // The fallback flag is set through a static call, so it is cleared here; otherwise a value
        // set by an earlier timeout or a non-Wi-Fi load would carry over.
        LocalDataManager.setFallback(false);
        loadDeviceTypes();

        // Paired with removeListener in onDestroy.
        PeelManager.addListener(deviceListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSpeedCheckTimer();
        if (loadTypesTask != null) {
            loadTypesTask.cancel(true);
        }
        PeelManager.removeListener(deviceListener);
    }

    private PeelManager.DeviceListener deviceListener = new AddDeviceFinishListener(this);
    private Handler        handler        = new Handler();

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {
        // The retry prompt shown after a failed parse reloads through the same path as onCreate.
        loadDeviceTypes();
    }

    private void openTypeActivity(final RemoteInfo2 remoteInfo, boolean isPeelSupported) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type_info", remoteInfo);

        // The row's device id is carried in brandId. Id 2 leads to set-top-box matching or
        // LineupSelectActivity, id 1 to TV matching or BrandListActivity, and every other id to
        // BrandListActivity.
        if (remoteInfo.brandId == 2) {
            // && binds tighter than ||, so this reads (installed && this vendor supported) ||
            // peelEnabled.
            if (PeelManager.isPeelInstalled() && isPeelSupported || PeelManager.peelEnabled) {
                // On Wi-Fi, matching starts at once. On other networks a ConfirmDialog is shown
                // first, and its listener calls back into handleLineupAgreement.
                if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance())
                        == ConnectivityManager.TYPE_WIFI) {
                    PeelManager.matchSetTopBox(this);
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.show();
                    dialog.listener = new AddDeviceLineupAgreementListener(this);
                }
            } else {
                UiUtils.startActivityForResult(REQUEST_CODE_EDIT, this,
                        LineupSelectActivity.class, bundle);
            }
        } else if (remoteInfo.brandId == 1) {
            if (PeelManager.isPeelInstalled() && isPeelSupported || PeelManager.peelEnabled) {
                if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance())
                        == ConnectivityManager.TYPE_WIFI) {
                    PeelManager.matchTv(this);
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.show();
                    dialog.listener = new AddDeviceBrandAgreementListener(this);
                }
            } else {
                UiUtils.startActivityForResult(REQUEST_CODE_EDIT, this, BrandListActivity.class,
                        bundle);
            }
        } else {
            UiUtils.startActivityForResult(REQUEST_CODE_EDIT, this, BrandListActivity.class,
                    bundle);
        }
    }

    // mark 放心匹配 STB 同意协议后操作
    void handleLineupAgreement(boolean agree, boolean ignore) {
        new StringBuilder("agree = ").append(agree).append(" open = ").append(ignore);
        // Matching starts only when the user agreed in the dialog.
        if (agree) {
            PeelManager.matchSetTopBox(this);
        }
    }

    // 放心匹配 TV 同意协议后操作
    void handleBrandAgreement(boolean agree, boolean ignore) {
        new StringBuilder("agree = ").append(agree).append(" open = ").append(ignore);
        if (agree) {
            PeelManager.matchTv(this);
        }
    }

    private void openEditDeviceActivity(RemoteInfo2 remoteInfo) {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("type_info", remoteInfo);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private void loadDeviceTypes() {
        handler.post(showLoadingRunnable);
        // Off Wi-Fi, fallback is enabled before the first fetch, without waiting for the timeout.
        if (NetworkUtils2.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
            LocalDataManager.setFallback(true);
        }
        loadTypesTask = RemoteDataManager.getInstance(this).fetchDevices(new RemoteDataManager.DataCallback() {
            @Override
            public void onData(HttpResult.ResultCode status, JSONObject result) {
                handler.post(hideLoadingRunnable);
                // For any status other than OK, only the loading indicator is hidden; the list
                // keeps what it already showed.
                if (status.equals(HttpResult.ResultCode.OK)) {
                    // The timeout is cancelled as soon as an OK answer arrives, so a successful
                    // load is not cancelled and reloaded afterwards.
                    cancelSpeedCheckTimer();
                    try {
                        DKDeviceTypeResponse response = BaseResponse.parseResponse(
                                result.toString(), DKDeviceTypeResponse.class);
                        if (response.isSuccess()) {
                            // A successful but empty answer falls back to the default types, with
                            // no retry prompt.
                            if (response.data == null || response.data.size() == 0) {
                                refreshDefaultDevices();
                                return;
                            }
                            deviceAdapter.setDeviceTypes(mergeSupportedTypes(response.data));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when parsing throws or the response is not a success: the default
                    // types are shown together with a retry prompt.
                    refreshDefaultDevices();
                    setRetryText(R.string.retry_for_more);
                    showRetry();
                }
            }

            @Override
            public void onDataOnly(JSONObject result) {
                handler.post(hideLoadingRunnable);
            }
        });
        // The timeout is armed only when LocalDataManager is not locked and the task was returned
        // still running.
        if (!LocalDataManager.isLocked()) {
            if (loadTypesTask != null && loadTypesTask.getStatus() != AsyncTask.Status.FINISHED) {
                scheduleSpeedCheckTimeout();
            }
        }
    }

    private void scheduleSpeedCheckTimeout() {
        if (speedCheckTimer != null) {
            if (speedCheckTimeoutTask != null) {
                speedCheckTimeoutTask.cancel();
            }
        } else {
            speedCheckTimer = new Timer();
        }
        speedCheckTimeoutTask = new SpeedCheckTimeoutTask(this);
        // Delay in milliseconds: 5000 means the fetch gets 5 seconds before onSpeedCheckTimeout
        // runs.
        speedCheckTimer.schedule(speedCheckTimeoutTask, 5000);
    }

    private void cancelSpeedCheckTimer() {
        if (speedCheckTimer != null) {
            // Cancelling discards the whole timer together with any pending task, and purge
            // removes cancelled tasks from its queue.
            speedCheckTimer.cancel();
            speedCheckTimer.purge();
            speedCheckTimer = null;
        }
    }

    private void refreshDefaultDevices() {
        List<DKDeviceType> devices = new ArrayList<DKDeviceType>();
        devices = mergeSupportedTypes(devices);
        deviceAdapter.setDeviceTypes(devices);
    }

    /**
     * Keeps a fetched type only if its id is in ALL_DEVICE_TYPES or it was already marked
     * supported. Each id from DEFAULT_SUPPORT_DEVICE_TYPES that is still missing is then
     * prepended. Example: the server returns X and Y, only X is in ALL_DEVICE_TYPES, and the
     * defaults are [X, D2]. X is already present and D2 is added, which gives [D2, X].
     */
    private List<DKDeviceType> mergeSupportedTypes(List<DKDeviceType> types) {
        List<Integer> definedDeviceIds = new ArrayList<Integer>();
        List<DKDeviceType> merged = new ArrayList<DKDeviceType>();
        // check supported id
        for (DKDeviceType type : types) {
            for (int id : DKDeviceType.ALL_DEVICE_TYPES) {
                if (type.deviceid == id) {
                    type.setSupported();
                }
            }
            if (type.isSupported()) {
                definedDeviceIds.add(type.deviceid);
                merged.add(type);
            }
        }

        // add default support id
        for (int id : DKDeviceType.DEFAULT_SUPPORT_DEVICE_TYPES) {
            // definedDeviceIds is updated for each added default, so an id repeated in the default
            // list is added only once.
            if (!definedDeviceIds.contains(id)) {
                DKDeviceType deviceType = new DKDeviceType();
                deviceType.deviceid = id;
                deviceType.setSupported();
                String name = DeviceInfoFactory.getDeviceName(this, id);
                Properties p = new Properties();
                // With no server data for this type, the same locally resolved name is used for
                // all three language keys.
                p.setProperty("cn", name);
                p.setProperty("tw", name);
                p.setProperty("en", name);
                deviceType.setNames(p);
                // Inserting at index 0 puts later default ids ahead of earlier ones, and all of
                // them ahead of the server types.
                merged.add(0, deviceType);
                definedDeviceIds.add(id);
            }
        }
        return merged;
    }

    @Override
    public void onClick(View v) {
        // The adapter is expected to tag each clickable view with its Integer position; any other
        // tag makes this cast fail.
        int position = (Integer)v.getTag();
        DKDeviceType type = (DKDeviceType)deviceAdapter.getItem(position);
        if (type != null) {
            RemoteInfo2 remoteInfo = new RemoteInfo2();
            remoteInfo.brandId = type.deviceid;
            remoteInfo.brand = type.getDisplayName(this);
            remoteInfo.needLocation = type.select_by_location;
            remoteInfo.flags = type.prunning_options;
            remoteInfo.format = type.long_pressed_match;
            if (type.providers != null) {
                for (DKDeviceType.Provider p : type.providers) {
                    // If several providers have type "yk", the last one's id ends up in rawId.
                    if (p.type.equals("yk")) {
                        remoteInfo.rawId = p.id;
                    }
                }
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("device id", String.valueOf(type.deviceid));
            Analytics2.trackEvent("match", "match_type", map);
            switch (type.deviceid) {
                // Device id 10001 skips brand and lineup selection and goes straight to the edit
                // screen, with a fixed versionCode.
                case 10001:
                    remoteInfo.versionCode = VendorCommon.MI_YELLOW_ID;
                    remoteInfo.deviceType = type.deviceid; // the edit screen reads the type as deviceType
                    openEditDeviceActivity(remoteInfo);
                    break;

                default:
                    boolean isPeelSuupported = type.isPeelTheVendor();
                    openTypeActivity(remoteInfo, isPeelSuupported);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from a screen started with REQUEST_CODE_EDIT is passed back to
        // this activity's caller; any other result leaves the list open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void closeActivity() {
        finish();
    }

}
