/*
 * Base activity that picks the device to connect to once the connection layer reports ready, and
 * toggles a loading view supplied by the subclass. onCreate reads the device name from the
 * launching intent's "name" extra. onConnected then connects to that name; when no name was given,
 * it takes the id of the device already connected, or else connects to the first scanned device.
 * showLoading and hideLoading pair through the loadingShown flag, so that start and stop are each
 * issued once per cycle.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;

import java.util.List;

public abstract class BaseMilinkActivity extends MilinkActivity {
    public final static String TAG = "BaseMilinkActivity";

    public final static String EXTRA_NAME = "name";
    private boolean loadingShown = false;
    private String deviceName;

    private String getDeviceName() {
        return deviceName;
    }

    @Override
    protected final String getPageTag() {
        return TAG;
    }

    /**
     * May return null, in which case showLoading and hideLoading do nothing.
     */
    public abstract RCLoadingViewV2 getLoadingView();

    private void showLoading() {
        // loadingShown keeps startLoading from running again until hideLoading has stopped the
        // loading view.
        if (!loadingShown && getLoadingView() != null) {
            loadingShown = true;
            RCLoadingViewV2 deviceLoadingView = getLoadingView();
            String loadingHint = getResources().getString(R.string.loading_hint);
            deviceLoadingView.startLoading();
        }
    }

    private void hideLoading() {
        if (loadingShown && getLoadingView() != null) {
            loadingShown = false;
            getLoadingView().stopLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        deviceName = intent.getStringExtra(EXTRA_NAME);
    }

    @Override
    protected final void onConnected() {
        Log.e(TAG, "onAirkanReady(), mDeviceName: "+deviceName);

        // An empty name, whether null or "", counts as not given, so the device is chosen from the
        // current connection or the scan list.
        if (TextUtils.isEmpty(deviceName)) {
            if (isConnected()) {
                // An existing connection only supplies the name here; no connect call is made in
                // this branch.
                ParcelDeviceData device = getConnectedDevice();
                if (device != null) {
                    deviceName = device.deviceId;
                }
            } else {
                List<ParcelDeviceData> deviceList = null;
                if (airkanClient != null){
                    deviceList = airkanClient.getScannedDevices();
                }
                if (deviceList != null && deviceList.size() > 0
                        && deviceList.get(0) != null) {
                    deviceName = deviceList.get(0).deviceId;
                    // This call passes false where the named case passes true; an empty scan list,
                    // or a null first entry, leaves deviceName unset and connects nothing.
                    connect(deviceName, false);
                }
            }
        } else {
            connect(deviceName, true);
        }
    }
}
