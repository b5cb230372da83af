/*
 * Keeps one client's session with a device (session id, connected and authenticating flags, auth
 * key) and sends requests through the client service held by a DeviceManager. Each remote call
 * first reads deviceManager and its clientService, throwing AirkanException when either is null,
 * so DeviceManager.open() must have connected the service before authentication, disconnect or
 * takeBack. Authentication requests are posted to a Handler and run later. When a posted request
 * in authenticate or sendAuthRequest throws, the flags are cleared there and the failure goes to
 * the optional AuthCallback instead of the caller. Package code updates the session through
 * setState, disconnected and released.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

public class AirkanClient {

    private static final String TAG = "ACM";
    protected final String serviceType = "_airkan._tcp.local.";
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this client; that thread must have a Looper, and posted requests run on it.
     */
    protected Handler handler = new Handler();
    /**
     * Passed to the service by disconnect and takeBack; set by setState and reset to 0 by
     * resetState.
     */
    protected int sessionId = 0;

    protected boolean connected = false;

    protected String authKey = null;

    /**
     * Set to true before the null checks, so it is already true when those checks throw; it is
     * cleared only in the catch blocks of the tasks posted by authenticate and sendAuthRequest.
     */
    protected boolean authenticating = false;
    /**
     * Shared with DeviceManager; clientService and the selected device are read from it at call
     * time rather than cached here.
     */
    protected DeviceManager deviceManager = null;

    /**
     * May be null; notifySuccess and notifyFailure then do nothing.
     */
    private AuthCallback listener = null;

    public interface AuthCallback {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Both package constructors chain here first, so the key is stored and the session cleared
     * before the device manager is attached.
     */
    private AirkanClient(final String authKey) {
        sessionId = 0;
        connected = false;
        this.authKey = authKey;
    }

    AirkanClient(String key, DeviceManager deviceManager) {
        this(key);
        this.deviceManager = deviceManager;
        // A null manager is only logged here; every later call that needs it throws
        // AirkanException instead.
        if (this.deviceManager == null) {
            AirkanLog.logError(TAG, "device manager is null");
        }
    }

    /**
     * Create AirkanClient instance and select the device with the given id.
     * @param key
     * @param deviceId
     * @param deviceManager
     */
    AirkanClient(final String key, final String deviceId, DeviceManager deviceManager){
        this(key);
        this.deviceManager = deviceManager;
        if (this.deviceManager == null) {
            AirkanLog.logError(TAG, "device manager is null");
        } else {
            // Sets the manager's connectedDevice to the known device with this id, or to null when
            // the id is not in its list.
            deviceManager.selectDevice(deviceId);
        }
    }

    private void setListener(AuthCallback listener) {
        this.listener = listener;
    }

    private void setConnectedDevice(final ParcelDeviceData device) throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        // Writes the manager's selection directly; the device is not added to the manager's device
        // list.
        deviceManager.connectedDevice = device;
    }

    private void selectDevice(String deviceId) throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        } else {
            deviceManager.selectDevice(deviceId);
        }
    }

    /**
     * Clears only session id and connected; authKey, deviceManager, listener and authenticating
     * keep their values.
     */
    void resetState() {
        sessionId = 0;
        connected = false;
    }

    /**
     * Sends an authentication request for the device currently selected in the device manager.
     */
    private void startAuthentication() throws AirkanException {
        authenticating = true;
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService clientService = deviceManager.clientService;
        if (clientService == null) {
            AirkanLog.logError(TAG, "Service not bounded, can not start authentication." +
                                        "call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("Service not bounded, can not start authentication." +
                                         "call DeviceManager.open() first and wait for onOpened().");
        }

        // clientService is captured now, but getConnectedDeviceId() is read only when the task
        // runs, so a selection made in between changes the target.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-zero result is only logged; an exception is printed without notifying
                    // the listener, unlike authenticate.
                    if (clientService.connectDevice(authKey, deviceManager.getConnectedDeviceId()) != 0) {
                        AirkanLog.logError(TAG, "send authentication request failed.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void disconnect() throws AirkanException{
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        } else {
            final IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null) {
                String errorStr = "disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().";
                AirkanLog.logError(TAG, errorStr);
                throw new AirkanException(errorStr);
            }
            try {
                // Sends the current sessionId to the service's selectDevice.
                clientService.selectDevice(sessionId);
            }
            catch (Exception e) {
                String errorStr = "call disconnect error";
                AirkanLog.logError(TAG, errorStr + e.toString());
                throw new AirkanException(errorStr + e.toString());
            }
        }
        // Reached only when the remote call returned without throwing, so connected stays true
        // after a failed disconnect.
        connected = false;
    }

    private boolean isConnected() {

        return connected;
    }

    public void takeBack() throws AirkanException{
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        } else {
            final IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null) {
                String errorStr = "takeBack, Service not bounded.call DeviceManager.open() first and wait for onOpened().";
                AirkanLog.logError(TAG, errorStr);
                throw new AirkanException(errorStr);
            }
            try {
                // The returned status is discarded; only a thrown exception matters, and it
                // becomes an AirkanException carrying the cause's text. connected and sessionId
                // are not changed.
                clientService.getDeviceStatus(sessionId);
            }
            catch (Exception e) {
                String errorStr = "call release error";
                AirkanLog.logError(TAG, errorStr + e.toString());
                throw new AirkanException(errorStr + e.toString());
            }
        }
    }

    final void connectDevice(final ParcelDeviceData device) throws AirkanException {
        // device must be non-null, because its address is read next; if the manager is null,
        // setConnectedDevice throws before any request is posted.
        setConnectedDevice(device);
        // Passes the device address as the id argument and the fixed value 6088 as the type of
        // sendAuthRequest.
        sendAuthRequest(device.address, 6088);
    }

    final void setState(boolean connected, int sessionId) {
        this.connected = connected;
        this.sessionId = sessionId;
    }

    final void authenticate(final String deviceId) throws AirkanException {
        // Runs before the flag is set; an unknown id leaves the manager's selection null, and the
        // posted request then sends a null device id.
        selectDevice(deviceId);
        authenticating = true;
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        } else {
            final IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null) {
                AirkanLog.logError(TAG, "Service not bounded, can not start authentication." +
                                            "call DeviceManager.open() first and wait for onOpened().");
                throw new AirkanException("Service not bounded, can not start authentication." +
                                             "call DeviceManager.open() first and wait for onOpened().");
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A non-zero result is only logged and leaves authenticating true; only an
                        // exception clears it and reports failure.
                        if (clientService.connectDevice(authKey, deviceManager.getConnectedDeviceId()) != 0) {
                            AirkanLog.logError(TAG, "send authentication request failed.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        authenticating = false;
                        notifyFailure();
                    }
                }
            });
        }
    }

    final void sendAuthRequest(final String deviceId, final int type) throws AirkanException {
        authenticating = true;
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        } else {
            final IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null) {
                AirkanLog.logError(TAG, "Service not bounded, can not start authentication." +
                                            "call DeviceManager.open() first and wait for onOpened().");
                throw new AirkanException("Service not bounded, can not start authentication." +
                                             "call DeviceManager.open() first and wait for onOpened().");
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike authenticate, sends the given id and type as passed, not the
                        // manager's current selection.
                        if (clientService.sendCommand(authKey, deviceId, type) != 0) {
                            AirkanLog.logError(TAG, "send authentication request failed.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        authenticating = false;
                        // Also clears connected, since a failed request here ends the session
                        // state as well as the authentication.
                        connected = false;
                        notifyFailure();
                    }
                }
            });
        }
    }

    void notifySuccess() {
        // Invoked synchronously on the caller's thread; nothing is posted to the handler.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * The connection to the device dropped: the session is over. Subclasses that keep playback
     * state override this.
     */
    void disconnected() {
        // Only clears session id and connected here.
        resetState();
    }

    /**
     * The device released this client's session.
     */
    void released() {
        resetState();
    }
}
