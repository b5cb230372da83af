package co.ralderia.sensy.infrared.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import co.ralderia.sensy.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Scans for BLE remotes (devices that advertise the remote service), reports what it finds to the
 * scanner callbacks and hands the first remote found to its result callback to connect.
 */
@TargetApi(21)
public class BLEScanner {
    public interface IScannerResultCallback {
        void connectDevice(BluetoothDevice device);
    }

    private static final Logger LOGGER = new Logger(BLEScanner.class.getName());

    public static final UUID remoteService = UUID.fromString("5e4e0001-7a3b-4f7c-9a1d-2c6f0e5a1b00");
    public static final UUID protocolCharacteristics = UUID.fromString("5e4e0002-7a3b-4f7c-9a1d-2c6f0e5a1b00");
    public static final UUID programUploadCharacteristics = UUID.fromString("5e4e0003-7a3b-4f7c-9a1d-2c6f0e5a1b00");
    public static final UUID remoteCodeCharacteristic = UUID.fromString("5e4e0004-7a3b-4f7c-9a1d-2c6f0e5a1b00");
    public static final UUID deviceInformationService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID firmwareVersionCharacteristic = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID configDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IScannerResultCallback resultCallback;
    private final Set<BLERemote.ScannerCallback> scannerCallbacks = new HashSet<>();
    private final Set<BluetoothDevice> foundDevices = new LinkedHashSet<>();
    private final Map<String, Integer> rssiMap = new HashMap<>();
    private boolean scanning = false;
    private boolean connectOnFind = false;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice(), result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            LOGGER.error("BLE scan failed: " + errorCode);
            stopBLEScan();
        }
    };

    private BLEScanner(IScannerResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public static BLEScanner create(IScannerResultCallback resultCallback) {
        return new BLEScanner(resultCallback);
    }

    public void addScannerCallback(BLERemote.ScannerCallback callback) {
        scannerCallbacks.add(callback);
    }

    public void removeScannerCallback(BLERemote.ScannerCallback callback) {
        scannerCallbacks.remove(callback);
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Scans and connects to the first remote found. */
    public void startScan() {
        startScan(true);
    }

    /** Scans; with connect set, the first remote found is handed on to be connected. */
    public synchronized void startScan(boolean connect) {
        connectOnFind = connect;
        if (scanning) {
            return;
        }
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return;
        }
        foundDevices.clear();
        rssiMap.clear();
        scanning = true;
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(remoteService)).build();
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
        for (BLERemote.ScannerCallback callback : scannerCallbacks) {
            callback.scanStarted();
        }
    }

    /** Stops the scan without connecting. */
    public void stopScan() {
        connectOnFind = false;
        stopBLEScan();
    }

    public synchronized void stopBLEScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        for (BLERemote.ScannerCallback callback : scannerCallbacks) {
            callback.scanStopped();
        }
    }

    /** A remote seen in the last scan, or a device of the adapter by its address; null when there is neither. */
    public BluetoothDevice findDevice(String address) {
        for (BluetoothDevice device : foundDevices) {
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && BluetoothAdapter.checkBluetoothAddress(address) ? adapter.getRemoteDevice(address) : null;
    }

    void found(BluetoothDevice device, int rssi) {
        boolean isNew = foundDevices.add(device);
        rssiMap.put(device.getAddress(), rssi);
        for (BLERemote.ScannerCallback callback : scannerCallbacks) {
            callback.foundDevice(Collections.unmodifiableSet(foundDevices), Collections.unmodifiableMap(rssiMap));
        }
        if (isNew && connectOnFind) {
            connectOnFind = false;
            resultCallback.connectDevice(device);
        }
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }
}
