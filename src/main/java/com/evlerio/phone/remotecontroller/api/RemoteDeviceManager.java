/*
 * Binds to an IRCClientService in the app's own package and mirrors the devices it reports into a
 * locked local list. When the callback reports ready at construction, it also drives a
 * BinderManager that keeps a separate set of bound devices. The connection callback sets service,
 * then posts registration of the device callback and the ready notice. Device additions and
 * removals change deviceList under its own lock, then post RemoteCallback notifications through
 * handler. release undoes the binding and clears the binders.
 */
package com.evlerio.phone.remotecontroller.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.binder.BinderInfo;
import com.evlerio.phone.remotecontroller.binder.BinderManager;
import com.evlerio.phone.remotecontroller.binder.BinderUpdateCallback;
import com.evlerio.phone.remotecontroller.binder.BinderUpdateTask;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

import java.util.ArrayList;
import java.util.List;

public final class RemoteDeviceManager {
    private static final String TAG = "ADM";
    /**
     * Current device chosen by the setCurrentDevice methods; it stays null when their lookup finds
     * nothing, and the getters below then return null.
     */
    ParcelDeviceData deviceInfo;
    public RemoteCallback callback = null;
    public IRCClientService service = null;
    /**
     * Built with the constructing thread's Looper, which that thread must have; most callback
     * notifications run on that thread through posts here.
     */
    public Handler handler = new Handler();
    /**
     * Set only by the connection callback, while bindRequested holds bindService's result; release
     * checks them separately, unregistering only when bound and unbinding only when requested.
     */
    public boolean serviceBound = false;
    public boolean bindRequested = false;
    public Context context = null;
    public DeviceServiceCallback serviceCallback = new DeviceServiceCallback();
    /**
     * Every read and write of this list synchronizes on the list itself; addDevice and
     * queryDevices store copies, not the caller's objects.
     */
    List<ParcelDeviceData> deviceList = new ArrayList<>();
    ServiceListener listener = null;
    public BinderManager binderManager = null;
    /**
     * Fixed once in the public constructor from callback.isReady(); while false, binderManager
     * stays null and the binder methods return -2 or do nothing.
     */
    public boolean enabled = false;
    private boolean initialized = false;

    /**
     * isReady is asked once at construction and turns binder support on or off; the other methods
     * receive device and binder events, some posted to handler and some called directly.
     */
    public static interface RemoteCallback {
        public void onRefreshStarted();

        public void onRefreshDone();

        public void onDeviceAdded(ParcelDeviceData deviceData);

        public void onDeviceRemoved(ParcelDeviceData deviceData);

        public void onDeviceUpdated(ParcelDeviceData deviceData);

        public boolean isReady();

        public void onStatusChanged(int i);

        public void onBinderStatus(int i);

        public void onDeviceChanged(ParcelDeviceData deviceData);

        public void onDeviceStateChanged(ParcelDeviceData deviceData);

        public void onServiceReady();
    }

    /**
     * Handed to BinderManager so its events reach callback; only onDeviceRemoved posts to handler,
     * and the other methods call callback on the caller's thread.
     */
    public final class BinderCallbackAdapter {
        public final void onStatusChanged(final int status) {
            RemoteDeviceManager.this.callback.onStatusChanged(status);
        }

        public final void onDeviceUpdated(final ParcelDeviceData device) {
            // A device also present in the local list is marked online (channel 1, state 1) before
            // it is reported; otherwise its fields pass through unchanged.
            if (RemoteDeviceManager.this.findDeviceByMac(device.token) != null) {
                device.channel = 1;
                device.state = 1;
            }
            RemoteDeviceManager.this.callback.onDeviceChanged(device);
        }

        public final void onStatusChangedLocal(final int status) {
            RemoteDeviceManager.this.callback.onBinderStatus(status);
        }

        public final void onDeviceAdded(ParcelDeviceData device) {
            // The true flag tells addDevice that the device came from the binder list, so it is
            // not written back through updateBinder.
            RemoteDeviceManager.this.addDevice(device, true);
        }

        public final void onDeviceRemoved(final ParcelDeviceData device) {
            // The list entry is dropped before the notice is posted; when binders are enabled,
            // callback gets onDeviceChanged first and then onDeviceRemoved.
            ParcelDeviceData target = RemoteDeviceManager.this.findDeviceByMac(device.token);
            if (target != null) {
                synchronized (RemoteDeviceManager.this.deviceList) {
                    RemoteDeviceManager.this.deviceList.remove(target);
                }
            }
            if (RemoteDeviceManager.this.callback != null) {
                RemoteDeviceManager.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (RemoteDeviceManager.this.enabled) {
                            RemoteDeviceManager.this.callback.onDeviceChanged(device);
                            RemoteDeviceManager.this.callback.onDeviceRemoved(device);
                            return;
                        }
                        RemoteDeviceManager.this.callback.onDeviceRemoved(device);
                    }
                });
            }
        }

        public final void onDeviceRemovedLocal(final ParcelDeviceData device) {
            RemoteDeviceManager.this.callback.onDeviceStateChanged(device);
        }

        public final void onDeviceChanged(ParcelDeviceData device) {
            RemoteDeviceManager.this.callback.onDeviceRemoved(device);
        }
    }

    interface ServiceListener {
        void onListenerEvent();
    }

    /**
     * Chains to the private constructor for context and model setup, then queries
     * callback.isReady(), so callback must not be null; BinderManager is created only when binder
     * support is on.
     */
    public RemoteDeviceManager(Context context, RemoteCallback callback) {
        this(context);
        this.callback = callback;
        this.enabled = this.callback.isReady();
        if (this.enabled) {
            this.binderManager = new BinderManager(context, new BinderCallbackAdapter());
        }
    }

    private void refreshBinders(boolean isEnabled) {
        // Pings every binder only when the caller asks and binder support is on.
        if (isEnabled && this.enabled) {
            this.binderManager.pingAll();
        }
    }

    private void sendBinderInfo(boolean isEnabled, String mac, String ip, String name) {
        // Sends when binder support is on and either isEnabled is true or both ip and name are
        // non-empty; for example, isEnabled false with ip "" sends nothing.
        if (this.enabled && (isEnabled || !(ip == null || ip.isEmpty() || name == null || name.isEmpty()))) {
            this.binderManager.sendInfo(isEnabled, mac, ip, name);
        }
    }

    /**
     * Returns 1 when token is already a binder, 0 when a binder is added, and -2 when binder
     * support is off. A device missing from the list is built from token, ip and name, but it is
     * not added to deviceList.
     */
    private int addBinderDevice(String token, String ip, String deviceName) {
        if (this.enabled && this.binderManager != null) {
            if (this.binderManager.hasBinder(token)) {
                return 1;
            }
            ParcelDeviceData binderData = findDeviceByMac(token);
            if (binderData == null) {
                AirkanLog.logWarning("ADM", "the add device is not in local list, try to add it!");
                binderData = new ParcelDeviceData(deviceName, "_rc._tcp.local.", ip, "", 602, token, "-1", "");
            }
            // Marks the device online with one screen before it is handed to addNewBinder.
            binderData.channel = 1;
            binderData.state = 1;
            binderData.screenCount = 1;
            this.binderManager.addNewBinder(binderData);
            final ParcelDeviceData theBinderData = binderData;
            // Posted so onDeviceChanged reaches callback on the handler thread, after the binder
            // is stored.
            this.handler.post(new Runnable() {
                public final void run() {
                    AirkanLog.logError("ADM", "binder isOnline: " + theBinderData.channel);
                    RemoteDeviceManager.this.callback.onDeviceChanged(theBinderData);
                }
            });
            return 0;
        }
        return -2;
    }

    /**
     * Unlike addBinderDevice, a device missing from the list is copied into deviceList before the
     * binder check. An existing binder is updated from the caller's object, and onDeviceChanged is
     * called directly, not posted, returning 1.
     */
    private int addBinder(ParcelDeviceData deviceData) {
        if (this.enabled && this.binderManager != null && deviceData != null) {
            ParcelDeviceData binderData = findDeviceByMac(deviceData.token);
            if (binderData == null) {
                AirkanLog.logWarning("ADM", "the add device is not in local list, try to add it!");
                binderData = new ParcelDeviceData(deviceData);
                this.deviceList.add(binderData);
            }
            if (this.binderManager.hasBinder(deviceData.token)) {
                StringBuilder sb = new StringBuilder("this mac is already a binder, update it: ");
                sb.append(deviceData.token);
                this.binderManager.updateBinder(deviceData);
                this.callback.onDeviceChanged(deviceData);
                return 1;
            }
            binderData.channel = 1;
            binderData.state = 1;
            binderData.screenCount = 1;
            this.binderManager.addNewBinder(binderData);
            final ParcelDeviceData theBinderData = binderData;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    AirkanLog.logError("ADM", "binder isOnline: " + theBinderData.channel);
                    RemoteDeviceManager.this.callback.onDeviceChanged(theBinderData);
                }
            });
            return 0;
        }
        return -2;
    }

    /**
     * Renames a known binder, persists the binder list and schedules a BinderUpdateTask. Type 2
     * binders are also sent the change through cloudClient. Unknown macs are ignored.
     */
    private void updateBinderName(String binderMac, String binderName) {
        // Nothing happens when binder support is off or binderMac matches no binder.
        if (this.enabled && this.binderManager != null) {
            BinderManager binderManager = this.binderManager;
            BinderInfo binderInfo = binderManager.findBinder(binderMac);
            if (binderInfo != null) {
                binderInfo.deviceName = binderName;
                binderInfo.aliasSet = true;
                // binders above this milink version also take the name as alias
                if (Integer.valueOf(binderInfo.milinkVer).intValue() > 16777496) {
                    binderInfo.alias = binderName;
                }
                // The new name and alias flags are saved before the update task is queued on
                // BinderManager's handler.
                binderManager.saveBinders();
                binderManager.handler.post(new BinderUpdateTask(binderManager, binderInfo));
                if (binderInfo.bindType == 2) {
                    BinderUpdateCallback updateCallback = new BinderUpdateCallback(binderManager);
                    binderManager.cloudClient.createBindTask(binderInfo, updateCallback, true);
                }
            }
        }
    }

    /**
     * Return codes: 1 when mac is already a binder, -1 when mac is not in deviceList, 0 when a
     * binder is added, and -2 when binder support is off.
     */
    public final int connectBinder(String mac) {
        if (this.enabled && this.binderManager != null) {
            if (this.binderManager.hasBinder(mac)) {
                return 1;
            }
            ParcelDeviceData binderData = findDeviceByMac(mac);
            if (binderData == null) {
                AirkanLog.logError("ADM", "the add device is not in local list, failed!");
                return -1;
            }
            binderData.channel = 1;
            binderData.state = 1;
            binderData.screenCount = 1;
            this.binderManager.addNewBinder(binderData);
            final ParcelDeviceData theBinderData = binderData;
            this.handler.post(new Runnable() {
                public final void run() {
                    AirkanLog.logError("ADM", "binder isOnline: " + theBinderData.channel);
                    RemoteDeviceManager.this.callback.onDeviceChanged(theBinderData);
                }
            });
            return 0;
        }
        return -2;
    }

    private void removeBinder(String mac) {
        if (this.enabled && this.binderManager != null) {
            this.binderManager.removeBinder(mac);
        }
    }

    public final void disconnectBinders() {
        // Only queries the service's state while a service is held; a RemoteException is printed
        // and swallowed.
        if (this.service != null) {
            try {
                this.service.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final void unregisterCallback() {
        // Any exception from disconnect is logged and swallowed, so release still goes on to
        // unbind and clear binders.
        try {
            if (this.service != null) {
                this.service.disconnect();
            } else {
                AirkanLog.logError("ADM", "Service not bounded.");
            }
        } catch (Exception e) {
            AirkanLog.logError("ADM", "Remove callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Called after each connection and at the end of each queryDevices call; without a service it
     * only logs.
     */
    final void registerCallback() {
        try {
            if (this.service != null) {
                this.service.registerDeviceCallback(this.serviceCallback);
            } else {
                AirkanLog.logError("ADM", "Service not bounded.");
            }
        } catch (Exception e) {
            AirkanLog.logError("ADM", "register callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    public final void release() {
        // The callback is unregistered before service is cleared, since unregisterCallback needs
        // the service reference.
        if (this.serviceBound) {
            unregisterCallback();
            this.serviceBound = false;
            this.service = null;
        } else {
            AirkanLog.logWarning("ADM", "IRCClientService not bound.");
        }
        if (this.bindRequested) {
            this.context.unbindService(this.serviceConnection);
            this.bindRequested = false;
        }
        // Binders are cleared under their own lock, and the wifi receiver is unregistered at most
        // once because receiverRegistered is reset.
        if (this.enabled && this.binderManager != null) {
            BinderManager binderManager = this.binderManager;
            synchronized (binderManager.binders) {
                binderManager.binders.clear();
            }
            if (binderManager.receiverRegistered) {
                binderManager.context.unregisterReceiver(binderManager.wifiReceiver);
                binderManager.receiverRegistered = false;
            }
        }
    }

    /**
     * Appends a new ParcelDeviceData for each binder whose state is not "removed" (ignoring case),
     * then sets channel on the entries. When binder support is off, the list is left untouched.
     */
    public final void queryBinders(List<ParcelDeviceData> deviceDatas) {
        if (!this.enabled) {
            AirkanLog.logWarning("ADM", "binder is not supported, queryBinders return");
            return;
        }
        BinderManager binderManager = this.binderManager;
        synchronized (binderManager.binders) {
            int size = binderManager.binders.size();
            if (size > 0) {
                for (int j = 0; j < size; j++) {
                    BinderInfo binderInfo = binderManager.binders.get(j);
                    if (!binderInfo.state.equalsIgnoreCase("removed")) {
                        StringBuilder sb = new StringBuilder("binder ip: ");
                        sb.append(binderInfo.getIp()).append(" isLocal: ").append(binderInfo.isLocal())
                                .append(" rid:").append(binderInfo.getRid()).append(" milinkVer: ").append(binderInfo.milinkVer);
                        deviceDatas.add(new ParcelDeviceData(binderInfo.toParcel()));
                    }
                }
            }
        }
        // a binder is online when it is also in the local device list
        int binderCount = deviceDatas.size();
        // The loop covers the whole list, including entries the caller put there before the call;
        // for example, 2 given entries plus 3 binders means 5 are checked. Only entries with state
        // 1 have channel changed.
        if (binderCount > 0) {
            // findDeviceByMac takes this same lock again; Java monitors are reentrant, so this
            // does not block.
            synchronized (this.deviceList) {
                for (int i = 0; i < binderCount; i++) {
                    if (deviceDatas.get(i).state == 1) {
                        if (findDeviceByMac(deviceDatas.get(i).token) != null) {
                            deviceDatas.get(i).channel = 1;
                        } else {
                            deviceDatas.get(i).channel = 0;
                        }
                    }
                }
            }
        }
    }

    private DeviceServiceCallback getServiceCallback() {
        return this.serviceCallback;
    }

    /**
     * Used only through the public constructor; initModels refills the static brand table on every
     * construction.
     */
    private RemoteDeviceManager(Context context) {
        this.serviceBound = false;
        this.bindRequested = false;
        AirkanLog.logWarning("ADM", "Remote Controller version: 2013-2-22");
        DeviceNameResolver.initModels();
        this.context = context;
    }

    /**
     * Returns the first entry whose token matches mac ignoring case; entries with a null token are
     * logged and skipped. A null mac never matches, so it returns null.
     */
    public final ParcelDeviceData findDeviceByMac(String mac) {
        synchronized (this.deviceList) {
            for (ParcelDeviceData data : this.deviceList) {
                try {
                    if (data.token == null) {
                        AirkanLog.logError("ADM", "find by mac, mac is null: " + data.serialNumber);
                        continue;
                    }
                    if (data.token.equalsIgnoreCase(mac)) {
                        return data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            StringBuilder sb = new StringBuilder("findDeviceByMac return null: ");
            sb.append(mac).append(" device list size: ").append(this.deviceList.size());
            return null;
        }
    }

    /**
     * First entry whose deviceId matches ignoring case; an entry with a null deviceId throws
     * inside the try and is skipped.
     */
    final ParcelDeviceData findDeviceById(String id) {
        synchronized (this.deviceList) {
            for (ParcelDeviceData data : this.deviceList) {
                try {
                    if (data.deviceId.equalsIgnoreCase(id)) {
                        return data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Same first-match rule by deviceName; entries with a null name are skipped through the caught
     * exception.
     */
    final ParcelDeviceData findDeviceByName(String name) {
        synchronized (this.deviceList) {
            for (ParcelDeviceData data : this.deviceList) {
                try {
                    if (data.deviceName.equalsIgnoreCase(name)) {
                        return data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Stores a copy, replacing any entry with the same token, so this path leaves one entry per
     * token. The posted code changes the caller's object, not the stored copy.
     */
    final void addDevice(final ParcelDeviceData deviceData, boolean isFromBinderList) {
        StringBuilder sb = new StringBuilder("add device, mac: ");
        sb.append(deviceData.token);
        ParcelDeviceData deviceCopy = new ParcelDeviceData(deviceData);
        ParcelDeviceData dataExist = findDeviceByMac(deviceData.token);
        if (dataExist == null) {
            synchronized (this.deviceList) {
                this.deviceList.add(deviceCopy);
            }
        } else {
            synchronized (this.deviceList) {
                this.deviceList.remove(dataExist);
                this.deviceList.add(deviceCopy);
            }
        }
        final boolean isFromBinderListx = isFromBinderList;
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    deviceData.state = 1;
                    deviceData.channel = 1;
                    if (RemoteDeviceManager.this.enabled) {
                        // These fields carry the BinderManager ssid, BSSID and key set, not what
                        // their names describe.
                        deviceData.friendlyName = RemoteDeviceManager.this.binderManager.ssid;
                        deviceData.manufacturer = BinderManager.getBssid();
                        deviceData.firmware = RemoteDeviceManager.this.binderManager.getKeySet();
                        if (RemoteDeviceManager.this.binderManager.hasBinder(deviceData)) {
                            // Devices reported from the binder list are not pushed back with
                            // updateBinder; known binders get onDeviceChanged before
                            // onDeviceAdded.
                            if (!isFromBinderListx) {
                                RemoteDeviceManager.this.binderManager.updateBinder(deviceData);
                            }
                            RemoteDeviceManager.this.callback.onDeviceChanged(deviceData);
                        }
                        RemoteDeviceManager.this.callback.onDeviceAdded(deviceData);
                        return;
                    }
                    RemoteDeviceManager.this.callback.onDeviceAdded(deviceData);
                }
            });
        }
    }

    /**
     * Removes the list entry by token, then posts an offline notice. state and channel are set to
     * 0 on the caller's object, and known binders get onDeviceChanged before onDeviceRemoved.
     */
    final void removeDevice(final ParcelDeviceData device) {
        ParcelDeviceData dataExist = findDeviceByMac(device.token);
        if (dataExist != null) {
            synchronized (this.deviceList) {
                this.deviceList.remove(dataExist);
            }
        }
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                    device.state = 0;
                    device.channel = 0;
                    if (!RemoteDeviceManager.this.enabled) {
                        RemoteDeviceManager.this.callback.onDeviceRemoved(device);
                        return;
                    }
                    if (RemoteDeviceManager.this.binderManager.hasBinder(device)) {
                        RemoteDeviceManager.this.callback.onDeviceChanged(device);
                    }
                    RemoteDeviceManager.this.callback.onDeviceRemoved(device);
                }
            });
        }
    }

    /**
     * Throws before the try when unbound, so registerCallback is skipped in that case. Any later
     * failure is wrapped in AirkanException, and the finally block still registers the callback.
     */
    public final void queryDevices(List<ParcelDeviceData> deviceDatas) throws AirkanException {
        if (this.service == null) {
            AirkanLog.logError(TAG, "Service not bounded.");
            throw new AirkanException("service not bounded");
        }
        try {
            this.service.getDeviceList(deviceDatas);
            StringBuilder sb = new StringBuilder("total devices:");
            sb.append(deviceDatas.size());
            if (this.enabled) {
                synchronized (this.deviceList) {
                    // When binder support is on, each returned device gets the network fields, and
                    // a copy is added to deviceList only if its token is not there yet.
                    for (ParcelDeviceData deviceData : deviceDatas) {
                        deviceData.friendlyName = this.binderManager.ssid;
                        deviceData.manufacturer = BinderManager.getBssid();
                        deviceData.firmware = this.binderManager.getKeySet();
                        if (findDeviceByMac(deviceData.token) == null) {
                            this.deviceList.add(new ParcelDeviceData(deviceData));
                        }
                    }
                }
            }
        } catch (Exception e) {
            AirkanLog.logError(TAG, "queryDevices error:" + e.toString());
            throw new AirkanException("queryDevices error:" + e.toString());
        } finally {
            registerCallback();
        }
    }

    /**
     * The setters replace deviceInfo with the lookup result, null included, so a failed lookup
     * clears the current device.
     */
    private void setCurrentDevice(String name) {
        this.deviceInfo = findDeviceByName(name);
    }

    final void setCurrentDeviceByMac(String mac) {
        this.deviceInfo = findDeviceByMac(mac);
    }

    final void setCurrentDeviceById(String id) {
        this.deviceInfo = findDeviceById(id);
    }

    private String getDeviceAddress() {
        return this.deviceInfo != null ? this.deviceInfo.address : null;
    }

    private String getDeviceName() {
        return this.deviceInfo != null ? this.deviceInfo.deviceName : null;
    }

    private String getDeviceAddressById(String id) {
        ParcelDeviceData device = findDeviceById(id);
        if (device != null) {
            return device.address;
        }
        return null;
    }

    final String getDeviceId() {
        return this.deviceInfo != null ? this.deviceInfo.deviceId : null;
    }

    /**
     * The extra text is the current device's serialNumber, or null when no current device is set.
     */
    private String getExtraText() {
        if (this.deviceInfo != null) {
            AirkanLog.logError(TAG, "extratext: " + this.deviceInfo.serialNumber);
            return this.deviceInfo.serialNumber;
        }
        return null;
    }

    public final boolean bindService(String action) {
        // An empty action returns false without binding; a null action throws from isEmpty.
        if (action.isEmpty()) {
            return false;
        }
        // Must be set before any binding, because the service callback forwards events to this
        // manager.
        this.serviceCallback.deviceHandler = this;
        if (!this.serviceBound) {
            // setPackage limits the intent to services in this app's package; when already bound,
            // no new bind is made and the earlier bindRequested is returned.
            Intent intent = new Intent(action).setPackage(this.context.getPackageName());
            this.bindRequested = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            if (!this.bindRequested) {
                AirkanLog.logError(TAG, "bind IRCClientService failed.");
            }
        }
        return this.bindRequested;
    }

    private boolean bindDefaultService() {
        this.serviceCallback.deviceHandler = this;
        if (!this.serviceBound) {
            // Same steps as bindService, with a fixed action string.
            Intent intent = new Intent("com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant").setPackage(this.context.getPackageName());
            this.bindRequested = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            if (!this.bindRequested) {
                AirkanLog.logError(TAG, "bind IRCClientService failed.");
            }
        }
        return this.bindRequested;
    }

    private boolean isBound() {
        return this.serviceBound;
    }

    /**
     * Repeats the private constructor's setup except for storing the context.
     */
    private void resetState() {
        this.serviceBound = false;
        this.bindRequested = false;
        AirkanLog.logWarning(TAG, "Remote Controller version: 2013-2-22");
        DeviceNameResolver.initModels();
    }

    private Context getContext() {
        return this.context;
    }

    private IRCClientService getService() {
        return this.service;
    }

    private void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    private void notifyReady() {
        // Posts onServiceReady to handler, so it runs after whatever the current handler task does
        // next.
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                    RemoteDeviceManager.this.callback.onServiceReady();
                }
            });
        }
    }

    private static String getLocalDeviceName() {
        return DeviceNameResolver.getDeviceName();
    }

    /**
     * A device's state changed on the service's side: reported to callback as it is.
     */
    final void onDeviceStateChanged(final ParcelDeviceData device) {
        if (this.callback != null) {
            this.callback.onDeviceStateChanged(device);
        }
    }

    /**
     * Adds a copy without checking for an existing entry with the same token.
     */
    private void addLocalDevice(final ParcelDeviceData device) {
        ParcelDeviceData dataExist = new ParcelDeviceData(device);
        synchronized (this.deviceList) {
            this.deviceList.add(dataExist);
        }
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                }
            });
        }
    }

    /**
     * Removes by deviceId rather than by token.
     */
    private void removeDeviceFromList(final ParcelDeviceData device) {
        ParcelDeviceData dataExist = findDeviceById(device.deviceId);
        if (dataExist != null) {
            synchronized (this.deviceList) {
                this.deviceList.remove(dataExist);
            }
        }
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                }
            });
        }
    }

    private void addControlledBinder(String mac) {
        // Only a device that is both in the list and already a binder is sent to the cloud client
        // as a type-2 binder; any other mac is only logged.
        if (this.enabled && this.binderManager != null) {
            ParcelDeviceData deviceData = findDeviceByMac(mac);
            if (deviceData == null) {
                AirkanLog.logError(TAG, "the add device is not in local list, failed!");
            } else if (this.binderManager.hasBinder(deviceData)) {
                deviceData.channel = 1;
                deviceData.state = 1;
                BinderManager binderManager = this.binderManager;
                deviceData.friendlyName = binderManager.ssid;
                BinderInfo binderInfo = new BinderInfo(deviceData);
                binderInfo.bindType = 2;
                // The listener is an inner class of this BinderManager, so it is created through
                // that instance.
                BinderManager.BinderListener controlledCallback = binderManager.new BinderListener(binderInfo);
                binderManager.cloudClient.createBindTask(binderInfo, controlledCallback, false);
            } else {
                AirkanLog.logWarning(TAG, "only existing binder can be added as controlled binder");
            }
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the AIDL proxy and marks the service bound before any
            // posted work runs.
            RemoteDeviceManager.this.service = IRCClientService.Stub.asInterface(service);
            RemoteDeviceManager.this.serviceBound = true;
            // registerCallback runs inside this task, while notifyReady posts a second task, so
            // the callback is registered before onServiceReady is delivered.
            RemoteDeviceManager.this.handler.post(new Runnable() {
                public final void run() {
                    RemoteDeviceManager.this.notifyReady();
                    RemoteDeviceManager.this.registerCallback();
                }
            });
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            RemoteDeviceManager.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    RemoteDeviceManager.this.unregisterCallback();
                }
            });
            RemoteDeviceManager.this.service = null;
            RemoteDeviceManager.this.serviceBound = false;
        }
    };
}
