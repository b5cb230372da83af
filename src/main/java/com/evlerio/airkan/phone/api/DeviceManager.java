/*
 * Binds two services in this app's own package, the Airkan client service and an HTTP service, and
 * keeps the list of known devices and the currently selected one. open() issues both bindService
 * calls. The ServiceConnection callbacks store the binder interfaces; for the client service they
 * also post a task that registers serviceCallback and then notifies the DeviceListener's onOpened.
 * AirkanClient and other package classes read clientService and connectedDevice directly, so their
 * remote calls work only once the client service is connected. close() releases the registered
 * Releasable clients, unregisters the callback and unbinds both services.
 */
package com.evlerio.airkan.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The DeviceManager class manages the Airkan client service and the known devices.
 */
public final class DeviceManager {

    private static final String TAG = "ADM";

    /**
     * Implemented by the clients stored in airkanClient and videoClient; close() calls release()
     * on each one that is non-null.
     */
    static interface Releasable {
        public void release();
    }

    /**
     * The DeviceListener interface helps call back remote device state to users.
     */
    public static interface DeviceListener {

        /**
         * Called when the client service is opened.
         */
        void onOpened();

        void onClosed();

        void onError();

        void onDeviceChanged();
    }

    /**
     * Returned by getDeviceName for one manufacturer instead of the upper-cased manufacturer
     * string.
     */
    private static final String xiaomiName = "小米手机";

    /**
     * May be null; each notification checks it before posting.
     */
    DeviceListener listener = null;

    /**
     * Set when the client binding connects and cleared by onServiceDisconnected and close(); while
     * it is null, the methods here log an error or throw.
     */
    IAirkanClientService clientService = null;
    /**
     * Bound to the Looper of the constructing thread; listener notifications and callback
     * registration run there.
     */
    Handler handler = new Handler();
    /**
     * clientConnected tracks whether a live binder is held, while clientBindRequested records
     * whether bindService accepted the request, which decides whether close() must call
     * unbindService.
     */
    boolean clientConnected = false;
    private boolean clientBindRequested = false;
    private Context context = null;
    /**
     * Handed to the service after connection; open() first points its deviceManager back at this
     * instance.
     */
    DeviceServiceCallback serviceCallback = new DeviceServiceCallback();
    boolean deviceAdded = false;
    /**
     * Searched linearly and case-insensitively by id or address; the first match wins.
     */
    List<ParcelDeviceData> devices = new ArrayList<ParcelDeviceData>();
    Releasable airkanClient = null;
    Releasable videoClient = null;
    /**
     * The selection AirkanClient acts on; set by selectDevice (null for an unknown id),
     * addConnectedDevice and AirkanClient.setConnectedDevice.
     */
    ParcelDeviceData connectedDevice;
    IHttpService httpService = null;
    /**
     * httpBound becomes true only when the connection callback arrives, while httpBindRequested is
     * set as soon as bindService accepts the request.
     */
    boolean httpBound = false;
    private boolean httpBindRequested = false;

    private DeviceManager(Context context) {
        clientConnected = false;
        clientBindRequested = false;
        httpBound = false;
        httpBindRequested = false;
        AirkanLog.logWarning(TAG, "Airkan version: 2013-12-11");
        // open() uses this context without a null check, so it must be non-null before open() is
        // called.
        this.context = context;
    }

    /**
     * Constructor with parameters.
     */
    public DeviceManager(Context context, DeviceListener listener) {
        this(context);
        this.listener = listener;
    }

    private IHttpService setHttpService(IHttpService httpService) {
        this.httpService = httpService;
        return httpService;
    }
    private IAirkanClientService setClientService(IAirkanClientService clientService) {
        this.clientService = clientService;
        return clientService;
    }

    private void setConnectedDevice(ParcelDeviceData device) {
        connectedDevice = device;
    }

    private void setAirkanClient(Releasable releasable) {
        airkanClient = releasable;
    }

    private void notifyOpened() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOpened();
                }
            });
        }
    }

    private boolean setClientConnected(boolean clientConnected) {
        this.clientConnected = clientConnected;
        return clientConnected;
    }

    void addDevice(ParcelDeviceData device) {
        // Appends without checking for an existing entry with the same id, so duplicates are
        // possible and lookups return the first one.
        ParcelDeviceData deviceCopy = new ParcelDeviceData(device);
        devices.add(deviceCopy);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private void setVideoClient(Releasable releasable) {
        videoClient = releasable;
    }

    /**
     * Get connected Airkan device id.
     *
     * @return Id of the device
     */
    public final String getConnectedDeviceId() {
        if (connectedDevice != null) {
            return connectedDevice.deviceId;
        } else {
            return null;
        }
    }

    /**
     * Select Airkan device by device id.
     *
     * @param deviceId device id
     */
    final void selectDevice(String deviceId) {
        // Replaces the selection even when nothing matches, leaving connectedDevice null.
        ParcelDeviceData device = findDeviceById(deviceId);
        connectedDevice = device;
    }

    /**
     * Get the ip address of connected Airkan device.
     *
     * @return Ip address of the connected device
     */
    final String getConnectedDeviceIp() {
        if (connectedDevice != null) {
            return connectedDevice.address;
        } else {
            return null;
        }
    }

    /**
     * Find the device with the given ip address.
     *
     * @param ip ip address of the device
     * @return The device, or null if none matches
     */
    private ParcelDeviceData findDeviceByIp(final String ip) {
        ParcelDeviceData result = null;
        Iterator<ParcelDeviceData> iter = devices.iterator();
        while (iter.hasNext()) {
            ParcelDeviceData device = iter.next();
            try {
                // A null address throws NullPointerException, which is caught and printed, so the
                // search moves on to the next entry instead of failing.
                if (device.address.equalsIgnoreCase(ip)) {
                    result = device;
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void addConnectedDevice(ParcelDeviceData device) {
        // A null device is logged and ignored, and the current selection is kept.
        if (device == null) {
            AirkanLog.logWarning(TAG, "not valid device");
            return;
        }
        ParcelDeviceData deviceCopy = new ParcelDeviceData(device);
        devices.add(deviceCopy);
        // The entry stored in the list becomes the selection, so the list and the selection refer
        // to the same object.
        connectedDevice = deviceCopy;
        // deviceAdded is set only when a listener exists, and only later, when the posted task
        // runs.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    markDeviceAdded(DeviceManager.this);
                }
            });
        }
    }

    private void removeDevice(ParcelDeviceData device) {
        // Only the first entry with a matching id is removed, so duplicates added earlier remain;
        // device must be non-null.
        ParcelDeviceData deviceInList = findDeviceById(device.deviceId);
        if (deviceInList != null) {
            devices.remove(deviceInList);
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    final void removeCallback() {
        try {
            // Failures are logged and printed but not rethrown, so close() continues to unbind
            // after a failed unregister.
            if (clientService != null) {
                clientService.unregisterDeviceCallback();
            } else {
                AirkanLog.logError(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            AirkanLog.logError(TAG, "Remove callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Get the device name of given ip address.
     *
     * @param ip ip address of the device
     * @return Name of the device
     */
    private String getDeviceNameByIp(final String ip) {
        ParcelDeviceData device = findDeviceByIp(ip);
        if (device != null) {
            return device.deviceName;
        } else {
            return null;
        }
    }

    /**
     * Get the device name of given device id.
     *
     * @param deviceId device id
     * @return Name of the device
     */
    final String getDeviceNameById(final String deviceId) {
        ParcelDeviceData device = findDeviceById(deviceId);
        if (device != null) {
            return device.deviceName;
        } else {
            return null;
        }
    }

    /**
     * Marks that a new device was added.
     */
    private static boolean markDeviceAdded(DeviceManager deviceManager) {
        // Static helper used by the task posted in addConnectedDevice; it always returns true.
        deviceManager.deviceAdded = true;
        return true;
    }

    /**
     * Reset the service binding states.
     */
    private void resetDeviceState() {
        // Clears only the flags; it neither unbinds nor nulls clientService or httpService.
        clientConnected = false;
        clientBindRequested = false;
        httpBound = false;
        httpBindRequested = false;
        AirkanLog.logWarning(TAG, "Airkan version: 2013-12-11");
    }

    private Context getContext() {
        return context;
    }

    private IHttpService getHttpService() {
        return httpService;
    }

    /**
     * Get name of connected Airkan device.
     *
     * @return Name of the device
     */
    private String getConnectedDeviceName() {
        if (connectedDevice != null) {
            return connectedDevice.deviceName;
        } else {
            return null;
        }
    }

    /**
     * Get extra text of the connected device.
     *
     * @return Extra Text.
     */
    private String getExtraText() {
        String strExtra = null;
        if (connectedDevice != null) {
            AirkanLog.logError(TAG, "extratext: " + connectedDevice.serialNumber);
            // Returns the selected device's serial number, or null when nothing is selected.
            strExtra = connectedDevice.serialNumber;

        }
        return strExtra;
    }

    /**
     * Is DeviceManager connected to Airkan client service.
     *
     * @return true if the client service is connected.
     */
    private boolean isClientConnected() {
        return clientConnected;
    }

    /**
     * Get Airkan client service.
     *
     * @return Airkan client service Instance.
     */
    private IAirkanClientService getClientService() {
        return clientService;
    }

    /**
     * Bind to Airkan http service.
     */
    private boolean bindHttpService() throws AirkanException {
        // When already bound, nothing is requested and the last request result is returned.
        // Otherwise a null context throws, and the result is whether bindService accepted the
        // request.
        if (!httpBound) {
            if (context == null) {
                String errorStr = "Context is null.";
                throw new AirkanException(errorStr);
            }
            Intent i = new Intent("evlerio.airkan.http.aidl.IHttpService.tvassistant").setPackage(context.getPackageName());
            httpBindRequested = context.bindService(i, httpConnection, Context.BIND_AUTO_CREATE);
            if (!httpBindRequested) {
                AirkanLog.logError(TAG, "bind IHttpService failed.");
            }
        }
        return httpBindRequested;
    }
    
    /**
     * Unbind to Airkan http service.
     */
    private void unbindHttpService() throws AirkanException {
        if (httpBound) {
            try {
                // Unregisters while the binder is still held; a RemoteException is printed and
                // unbinding continues.
                httpService.unregister();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            httpBound = false;
            httpService = null;
        } else {
            AirkanLog.logWarning(TAG, "IHttpService not bound.");
        }
        // Unbinds whenever a bind was accepted, even if the connection callback never arrived,
        // because an accepted bindService must be matched by unbindService.
        if (httpBindRequested) {
            if (context == null) {
                String errorStr = "Context is null.";
                throw new AirkanException(errorStr);
            }
            context.unbindService(httpConnection);
            httpBindRequested = false;
        }
    }

    private void registerServiceCallback() {
        try {
            if (clientService != null) {
                clientService.registerDeviceCallback(serviceCallback);
            } else {
                AirkanLog.logError(TAG, "Service not bounded.");
            }
        }
        catch (Exception e) {
            AirkanLog.logError(TAG, "register callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    private void notifyOpenedListener() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOpened();
                }
            });
        }
    }

    private DeviceServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    private void stopService() throws AirkanException {
        try {
            if (clientService != null) {
                // Sends -1 as the argument to selectDevice.
                clientService.selectDevice(-1);
                return;
            } else {
                String errorStr = "Service not bounded.";
                AirkanLog.logError(TAG, errorStr);
                // Thrown inside the same try, so the catch below only logs it and callers of
                // stopService never see an exception.
                throw new AirkanException(errorStr);
            }
        } catch (Exception e) {
            AirkanLog.logError(TAG, "stop service error. " + e.toString());
            e.printStackTrace();
        }
    }

    private DeviceListener getListener() {
        return listener;
    }

    private Handler getHandler() {
        return handler;
    }

    private ParcelDeviceData findDeviceById(final String id) {
        ParcelDeviceData result = null;
        Iterator<ParcelDeviceData> iter = devices.iterator();
        while (iter.hasNext()) {
            ParcelDeviceData device = iter.next();
            try {
                // equalsIgnoreCase(null) is false, so a null id matches nothing and returns null;
                // a null deviceId in an entry throws, is printed, and the search continues.
                if (device.deviceId.equalsIgnoreCase(id)) {
                    result = device;
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Get a display name for this phone's manufacturer.
     *
     * @return manufacturer display name.
     */
    static String getDeviceName() {
        // The comparison ignores case; any other manufacturer is upper-cased with the default
        // locale, e.g. "foo" gives "FOO".
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi") ? xiaomiName : Build.MANUFACTURER.toUpperCase();
    }

    /**
     * Open DeviceManager for media service (the client service, and the HTTP
     * service that serves local files). After this method is called,
     * {@link DeviceListener} can be called back.
     *
     * @return true if the bind request succeeded; otherwise, false.
     */
    public final boolean open() {
        // Set before binding, because the service reports device events back through
        // serviceCallback, which needs this reference.
        serviceCallback.deviceManager = this;

        // When already connected the bind is skipped, and clientBindRequested keeps and returns
        // its earlier value.
        if (!clientConnected) {
            Intent i = new Intent("evlerio.airkan.phone.aidl.IAirkanClientService.rc").setPackage(context.getPackageName());
            clientBindRequested = context.bindService(i, clientConnection, Context.BIND_AUTO_CREATE);
            if (!clientBindRequested) {
                AirkanLog.logError(TAG, "bind IAirkanClientService failed.");
            }
        }
        try {
            // The result of the HTTP bind does not affect the return value; an AirkanException
            // from it is only printed.
            bindHttpService();
        } catch (AirkanException e) {
            e.printStackTrace();
        }

        return clientBindRequested;
    }

    /**
     * Close DeviceManager, which releases the registered clients and unbinds
     * the client and HTTP services.
     */
    public final void close() {
        // Release services in DeviceManager
        if (airkanClient != null) {
            // Clients are released first, while clientService is still set.
            airkanClient.release();
        }

        if (videoClient != null) {
            videoClient.release();
        }

        if (clientConnected) {
            // Must run before clientService is nulled, because removeCallback calls through it.
            removeCallback();
            clientConnected = false;
            clientService = null;
        } else {
            AirkanLog.logWarning(TAG, "IAirkanVideoClientService not bound.");
        }

        // Unbinds whenever the bind was accepted, including when the connection never completed.
        if (clientBindRequested) {
            context.unbindService(clientConnection);
            clientBindRequested = false;
        }
        try {
            unbindHttpService();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection clientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The proxy and flag are stored at once, so package code can use clientService before
            // the posted task runs.
            setClientService(IAirkanClientService.Stub.asInterface(iBinder));
            setClientConnected(true);


            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This posts a second task, so the registration below completes before
                    // onOpened reaches the listener.
                    notifyOpenedListener();

                    try {

                        if (clientService != null) {
                            clientService.registerDeviceCallback(serviceCallback);
                        } else {
                            AirkanLog.logError(TAG, "Service not bounded.");
                        }
                    }
                    catch (Exception e) {
                        AirkanLog.logError(TAG, "register callback error. " + e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeCallbackFor(DeviceManager.this);
                }
            });
            // Cleared synchronously, before the posted task runs, so that task finds clientService
            // null and removeCallback only logs.
            clientService = null;
            clientConnected = false;
        }
    };

    private static void removeCallbackFor(DeviceManager deviceManager) {
        deviceManager.removeCallback();
    }

    private ServiceConnection httpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only the proxy and flag are stored; no listener is notified when the HTTP service
            // connects.
            setHttpService(IHttpService.Stub.asInterface(iBinder));
            setHttpBound(DeviceManager.this, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            setHttpService(null);
            setHttpBound(DeviceManager.this, false);
        }
    };

    private static boolean setHttpBound(DeviceManager deviceManager,boolean httpBound) {
        deviceManager.httpBound = httpBound;
        return httpBound;
    }
}
