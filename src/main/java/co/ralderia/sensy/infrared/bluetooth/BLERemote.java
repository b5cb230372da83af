/*
 * Drives one Bluetooth LE IR remote. A BLEScanner finds devices, connectDevice or switchToDevice
 * opens a single BLEConnection, and that connection's callbacks set isReadyToOutput and send state
 * notices to IRManager, the event bus and OTA listeners. IR output is batched: startTransaction
 * creates a BLETransaction, transmit(BurstSequence) adds to it, and finishTransaction enqueues it
 * on the connection. Firmware updates use the Nordic DFU library: startOTA suspends the
 * connection, beginOTA starts the DFU service a second later, and the DFU callbacks relay to
 * OTAListeners, with the completed, aborted and error callbacks lifting the suspension. Callbacks
 * carrying a connection other than currentConnection are ignored.
 */
package co.ralderia.sensy.infrared.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.BLEDeviceConnected;
import co.ralderia.sensy.events.BLEDeviceLost;
import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.ConsumerIRManager;
import co.ralderia.sensy.infrared.IRManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

@TargetApi(18)
public class BLERemote extends ConsumerIRManager implements BLEConnection.IBLEConnectionCallback, BLEScanner.IScannerResultCallback, DfuProgressListener {
    public interface ScannerCallback {
        void scanStarted();
        void scanStopped();
        void foundDevice(Set<BluetoothDevice> devices, Map<String, Integer> rssiMap);
    }

    /**
     * Calls made here: startingOTA by startOTA; switchingToUpdateMode, startingUpdate and progress
     * from the DFU callbacks; updateSuccessful or updateFailed when a DFU run ends; and
     * showNeedsOTA or doesNotNeedOTA on registration, readiness and firmware-flag changes.
     */
    public interface OTAListener {
        void showNeedsOTA();
        void doesNotNeedOTA();

        void progress(int percent);

        void startingOTA();
        void switchingToUpdateMode();
        void startingUpdate();

        void updateFailed();

        void updateSuccessful();
    }

    private static final Logger LOGGER = new Logger(BLERemote.class.getName());

    /**
     * Set true by readyToOutput and false by connectionFailure, connectionLost and
     * outputNotPossible; isUsable returns it.
     */
    private boolean isReadyToOutput = false;
    private BLEScanner scanner;
    /**
     * At most one connection at a time; null means none, and the getters then fall back to fixed
     * strings.
     */
    private BLEConnection currentConnection;
    /**
     * Null until startTransaction first runs; transmit(BurstSequence) depends on it.
     */
    private BLETransaction currentTransaction;
    /**
     * A set, so registering the same listener twice still gives one call per event.
     */
    private HashSet<OTAListener> otaListeners = new HashSet<>();


    /**
     * Runs from the task that startOTA schedules and does nothing if the connection was dropped
     * meanwhile. The bootloader package is chosen when the device reports it needs a bootloader
     * update, otherwise the regular OTA package.
     */
    private void beginOTA() {
        if (currentConnection != null) {
            LOGGER.info("Starting OTA");
            int zipResource = currentConnection.needsBootloaderUpdate() ? R.raw.bootloader : R.raw.ota;

            DfuServiceInitiator initiator = new DfuServiceInitiator(currentConnection.getDeviceAddress())
                    .setDeviceName(currentConnection.getDeviceName())
                    .setDisableNotification(true)
                    .setZip(zipResource);

            // Registered before start so the earliest DFU events reach this object. onDfuCompleted,
            // onDfuAborted and onError unregister it.
            DfuServiceListenerHelper.registerProgressListener(IRManager.getContext(), this);

            // The service runs in the foreground with the library's notice, whose channel must exist from Android 8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(IRManager.getContext());
            }
            initiator.start(IRManager.getContext(), OTAService.class);
        }
    }

    public BLERemote() {
        scanner = BLEScanner.create(this);
    }

    /**
     * A listener added while connected is told the current firmware state at once instead of
     * waiting for the next change; with no connection it hears nothing until readiness or a
     * change.
     */
    public void addOTAListener(OTAListener listener) {
        otaListeners.add(listener);
        if (currentConnection != null) {
            if (currentConnection.needsFirmwareUpdate()) {
                listener.showNeedsOTA();
            } else {
                listener.doesNotNeedOTA();
            }
        }
    }

    public void addScannerCallback(ScannerCallback callback) {
        scanner.addScannerCallback(callback);
    }

    /**
     * Ignored while a connection exists; otherwise the BLE scan stops before connecting.
     */
    @Override
    public void connectDevice(BluetoothDevice device) {
        if (currentConnection == null) {
            scanner.stopBLEScan();
            currentConnection = new BLEConnection(device, this, IRManager.isAppVisible());
        }
    }

    /**
     * State is cleared at once, while the IRManager updates and the BLEDeviceLost event run in a
     * task handed to SensySDK.post.
     */
    @Override
    public void connectionFailure(BLEConnection connection, boolean stopScan) {
        if (connection == currentConnection) {
            isReadyToOutput = false;
            currentConnection = null;

            // Copied into a final local so the posted task keeps the lost device's address.
            final String deviceAddress = connection.getDeviceAddress();
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    IRManager.triggerBLEStateChanged();
                    IRManager.triggerNotifyIsSwitchAvailableChanged();
                    IRManager.getInstance().checkIRDevice();

                    SensySDK.getEventBus().post(new BLEDeviceLost(deviceAddress));
                }
            });

            // When stopScan is true, scanning restarts through startScan(true).
            if (stopScan)
                scanner.startScan(true);
        }

    }

    /**
     * Clears state quietly: unlike connectionFailure, no IRManager trigger or event is sent.
     */
    public void connectionLost() {
        isReadyToOutput = false;
        currentConnection = null;
    }

    /**
     * The reference is cleared right away, so later callbacks from the old connection fail the
     * currentConnection checks.
     */
    public void disconnectBLERemote() {
        if (currentConnection != null) {
            currentConnection.forceDisconnect();
            currentConnection = null;
        }
    }

    /**
     * Hands the batch built since startTransaction to the connection's queue; with no connection
     * or no transaction nothing is sent.
     */
    @Override
    public void finishTransaction() {
        if (currentTransaction != null && currentConnection != null) {
            currentConnection.enqueueTransaction(currentTransaction);
        }
    }

    public String getDeviceAddress() {
        return currentConnection != null ? currentConnection.getDeviceAddress() : "";
    }

    public String getDeviceFirmwareVersion() {
        return currentConnection != null ? currentConnection.getDeviceFirmwareVersion() : "";
    }

    public String getDeviceName() {
        return currentConnection != null ? currentConnection.getDeviceName() : "";
    }

    @Override
    public String getOutputPath() {
        return "Bluetooth LE";
    }

    public String getStateName() {
        return currentConnection != null ? currentConnection.getStateName() : "Not Found";
    }

    /**
     * Capability answers are fixed: IR support, bursts and every frequency report true, and
     * pointing is never needed.
     */
    @Override
    public boolean hasIRSupport() {
        return true;
    }

    public boolean isInRange() {
        return (currentConnection != null) && (currentConnection.isInRange());
    }

    public boolean isScanning() {
        return scanner.isScanning();
    }

    @Override
    public boolean isUsable() {
        return isReadyToOutput;
    }

    @Override
    public void needFirmwareUpdateChanged(BLEConnection connection) {
        if (connection == currentConnection) {
            boolean needsFirmwareUpdate = needsFirmwareUpdate();
            for (OTAListener listener : otaListeners) {
                if (needsFirmwareUpdate) {
                    listener.showNeedsOTA();
                } else {
                    listener.doesNotNeedOTA();
                }
            }
        }
    }

    public boolean needsFirmwareUpdate() {
        return (currentConnection != null) && (currentConnection.needsFirmwareUpdate());
    }

    @Override
    public boolean needsPointing() {
        return false;
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        LOGGER.info("Device Connected: " + deviceAddress);
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        LOGGER.info("Device Connecting: " + deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        LOGGER.info("Device Disconnected: " + deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LOGGER.info("Disconnecting Device: " + deviceAddress);
    }

    /**
     * Aborting, like an error, ends the run: the progress listener is unregistered, the
     * connection's suspension is lifted, and every listener gets updateFailed.
     */
    @Override
    public void onDfuAborted(String deviceAddress) {
        LOGGER.info("DFU Aborted: " + deviceAddress);
        DfuServiceListenerHelper.unregisterProgressListener(IRManager.getContext(), this);

        if (currentConnection != null) {
            currentConnection.setSuspendConnection(false);
        }

        for (OTAListener listener : otaListeners) {
            listener.updateFailed();
        }
    }

    /**
     * Same cleanup as onDfuAborted, ending in updateSuccessful.
     */
    @Override
    public void onDfuCompleted(String deviceAddress) {
        LOGGER.info("DFU Completed: " + deviceAddress);
        DfuServiceListenerHelper.unregisterProgressListener(IRManager.getContext(), this);

        if (currentConnection != null) {
            currentConnection.setSuspendConnection(false);
        }

        for (OTAListener listener : otaListeners) {
            listener.updateSuccessful();
        }
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        LOGGER.info("Started DFU: " + deviceAddress);

        for (OTAListener listener : otaListeners) {
            listener.progress(0);
        }
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        LOGGER.info("DFU Process Starting: " + deviceAddress);

        for (OTAListener listener : otaListeners) {
            listener.startingUpdate();
        }
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        LOGGER.info("Enabling DFU Mode: " + deviceAddress);

        for (OTAListener listener : otaListeners) {
            listener.switchingToUpdateMode();
        }
    }

    /**
     * Cleanup matches onDfuAborted; only the address and message are logged.
     */
    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        LOGGER.info("DFU Error: " + deviceAddress);
        LOGGER.info("Error: " + message);
        DfuServiceListenerHelper.unregisterProgressListener(IRManager.getContext(), this);

        if (currentConnection != null) {
            currentConnection.setSuspendConnection(false);
        }

        for (OTAListener listener : otaListeners) {
            listener.updateFailed();
        }
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        LOGGER.info("Validating Firmware: " + deviceAddress);
    }

    /**
     * Folds per-part percentages into one overall figure: each of totalParts gets an equal share
     * of 100 / totalParts, so with 2 parts, part 2 at 50 % gives 50 × 1 + 50 / 2 = 75.
     */
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int totalParts) {
        int progress = (100 / totalParts) * (currentPart - 1) + ( percent / totalParts );
        // Integer division can stop short of 100: 3 parts, part 3 at 100 % gives 33 × 2 + 33 = 99,
        // so the last report is forced to 100.
        if (percent == 100 && currentPart == totalParts) {
            progress = 100;
        }

        LOGGER.info("DFU Progress: " + deviceAddress + ", percent: " + progress);

        for (OTAListener listener : otaListeners) {
            listener.progress(progress);
        }
    }

    /**
     * Unlike connectionFailure, the connection is kept, the IRManager triggers run inline instead
     * of being posted, and no event-bus event is sent.
     */
    @Override
    public void outputNotPossible(BLEConnection connection) {
        if (connection == currentConnection) {
            isReadyToOutput = false;

            IRManager.triggerBLEStateChanged();
            IRManager.triggerNotifyIsSwitchAvailableChanged();
            IRManager.getInstance().checkIRDevice();
        }
    }

    /**
     * Marks the current connection usable, posts the device check, the BLEDeviceConnected event
     * and the state trigger, then tells OTA listeners the firmware state directly.
     */
    @Override
    public void readyToOutput(BLEConnection connection) {
        if (connection == currentConnection) {
            isReadyToOutput = true;

            final String deviceAddress = connection.getDeviceAddress();
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    IRManager.getInstance().checkIRDevice();

                    SensySDK.getEventBus().post(new BLEDeviceConnected(deviceAddress));

                    IRManager.triggerBLEStateChanged();
                }
            });

            boolean needsFirmwareUpdate = needsFirmwareUpdate();
            for (OTAListener listener : otaListeners) {
                if (needsFirmwareUpdate) {
                    listener.showNeedsOTA();
                } else {
                    listener.doesNotNeedOTA();
                }
            }
        }
    }

    public void removeOTAListener(OTAListener listener) {
        otaListeners.remove(listener);
    }

    public void removeScannerCallback(ScannerCallback callback) {
        scanner.removeScannerCallback(callback);
    }

    public void setPersistConnection(boolean persistConnection) {
        if (currentConnection != null) {
            currentConnection.setPersistConnection(persistConnection);
        }
    }

    /**
     * Listeners hear startingOTA and the connection is suspended at once; beginOTA follows 1000 ms
     * later via SensySDK.postDelayed. Without a connection nothing happens and no listener is
     * told.
     */
    public void startOTA() {
        if (currentConnection != null) {
            for (OTAListener listener : otaListeners) {
                listener.startingOTA();
            }

            currentConnection.setSuspendConnection(true);

            SensySDK.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginOTA();
                }
            }, 1000);

        }
    }

    /**
     * Starts a new batch, replacing any unfinished one; the frequency argument is not used here.
     */
    @Override
    public void startTransaction(int frequency) {
        currentTransaction = new BLETransaction();
    }

    public void stopScan() {
        scanner.stopScan();
    }

    @Override
    public boolean supportIRBursts() {
        return true;
    }

    @Override
    public boolean supportIRFrequency(int khz) {
        return true;
    }

    /**
     * Does nothing when already connected to that address or when the scanner cannot find it;
     * otherwise the old connection is dropped before the new one opens.
     */
    public void switchToDevice(String deviceAddress) {
        if (currentConnection == null || !currentConnection.getDeviceAddress().equals(deviceAddress)) {
            BluetoothDevice device = scanner.findDevice(deviceAddress);
            if (device != null) {
                if (currentConnection != null) {
                    currentConnection.forceDisconnect();
                    currentConnection = null;
                }

                // A usable Wi-Fi remote is disconnected before the BLE connection opens.
                if (SensySDK.getIrManager().isWifiUsable()) {
                    SensySDK.getIrManager().disconnectWifiRemote();
                }


                scanner.stopBLEScan();
                LOGGER.info("WiFi: Starting new BLE Connection");
                currentConnection = new BLEConnection(device, this, IRManager.isAppVisible());
            }
        }
    }

    @Override
    public void transmit(int frequency, int[] data) {

    }

    /**
     * Precondition: startTransaction has run; otherwise currentTransaction is null and this throws
     * NullPointerException.
     */
    @Override
    public void transmit(BurstSequence burstSequence) {
        currentTransaction.add(burstSequence);
    }

    /**
     * && binds tighter than ||, so a scan starts when neither BLE output nor Wi-Fi is usable, or
     * whenever forceScan is set.
     */
    public void triggerScan(boolean forceScan) {
        if (!isReadyToOutput && !IRManager.getInstance().isWifiUsable() || forceScan) {
            // A forced scan also drops the current connection first.
            if (forceScan) {
                if (currentConnection != null) {
                    currentConnection.forceDisconnect();
                    currentConnection = null;
                }
            }

            scanner.startScan();
        }

    }
}
