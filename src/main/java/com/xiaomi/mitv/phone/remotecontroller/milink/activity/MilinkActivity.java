package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.remote.RemoteAccessHolder;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.remote.RemoteKeySender;

/**
 * Base of the Wi-Fi screens: binds AirkanService, calls onConnected once the service is there, and
 * tells connectionListener each time the connected TV changes.
 */
public abstract class MilinkActivity extends BaseActivity {
    protected RemoteControllerService airkanClient;
    public RemoteKeySender rcController;
    protected RemoteControllerService.DeviceListener statusListener;
    protected AirkanManager.DeviceCallback connectionListener;
    protected boolean isLocalMode = false;
    protected String localDevice;
    private boolean serviceBound = false;

    protected abstract String getPageTag();

    protected abstract void onConnected();

    /** Sets up what a screen needs of the connected TV (its volume client, ...). */
    protected void initDevice() {
    }

    public boolean isVoiceSupported() {
        return false;
    }

    private final RemoteControllerService.ConnectionListener deviceConnection = new RemoteControllerService.ConnectionListener() {
        @Override
        public void onConnected() {
            notifyDeviceChanged();
        }

        @Override
        public void onDisconnected() {
            notifyDeviceChanged();
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            airkanClient = ((RemoteControllerService.ServiceBinder) service).getService();
            airkanClient.addConnectionListener(deviceConnection);
            rcController = new RemoteKeySender(MilinkActivity.this, airkanClient);
            MilinkActivity.this.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            airkanClient = null;
        }
    };

    private void notifyDeviceChanged() {
        if (connectionListener != null) {
            ParcelDeviceData device = getConnectedDevice();
            connectionListener.onDeviceChanged(device != null ? device.deviceId : null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app-wide TV connection (assistant, app list, tab) follows the screens' service
        AirkanManager.getInstance().init(this);
        // the cloud remote's commands (RemoteAccessHolder) go out with the app's context
        RemoteAccessHolder.setContext(getApplicationContext());
        Intent intent = new Intent(this, AirkanService.class);
        Bundle bd = new Bundle();
        bd.putBoolean("support_binder", false);
        bd.putBoolean("autoconnect", false);
        intent.putExtras(bd);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (airkanClient != null) {
            airkanClient.removeConnectionListener(deviceConnection);
            if (statusListener != null) {
                airkanClient.removeDeviceListener(statusListener);
            }
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        airkanClient = null;
        rcController = null;
        super.onDestroy();
    }

    public boolean isConnected() {
        return airkanClient != null && airkanClient.isConnected();
    }

    public ParcelDeviceData getConnectedDevice() {
        return airkanClient != null ? airkanClient.getCurrentDevice() : null;
    }

    /** The connected TV's token, the MAC the screens are opened with. */
    public String getConnectedMac() {
        return airkanClient != null ? airkanClient.getCurrentIp() : null;
    }

    public RCManager getControlApi() {
        return airkanClient != null ? airkanClient.getVideoManager() : null;
    }

    /** Connects to the TV of this name; reconnect becomes the request's reconnect flag. */
    protected void connect(String name, boolean reconnect) {
        if (airkanClient != null) {
            airkanClient.setMuted(name, reconnect);
        }
    }

    protected void connectByMac(String mac) {
        if (airkanClient != null && mac != null) {
            airkanClient.setPaused(mac, true);
        }
    }
}
