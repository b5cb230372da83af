package co.ralderia.sensy.infrared;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import co.ralderia.sensy.infrared.bluetooth.BLEScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The Sensy BLE remote for the tests (a device): it advertises the remote service, accepts each
 * connection a moment after it is asked for, and offers the remote service (supported protocols,
 * program upload, remote code) and the device information service (firmware version). Each value
 * written to its remote code characteristic is kept; its shadow of the phone's GATT client records them.
 */
public final class BleRemote {
    /** The values written to the remote code characteristic, in order. */
    public static final List<byte[]> codes = Collections.synchronizedList(new ArrayList<byte[]>());

    /** The advertisement of a remote on the given firmware version, as a scan finds it; each GATT connection to it is answered. */
    public static ScanResult advertise(BluetoothDevice device, String firmware) {
        codes.clear();
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(BLEScanner.remoteService.getLeastSignificantBits()).putLong(BLEScanner.remoteService.getMostSignificantBits());
        byte[] record = new byte[18];
        record[0] = 17;
        record[1] = 0x07; // complete list of 128-bit service UUIDs
        System.arraycopy(uuid.array(), 0, record, 2, 16);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt client = Shadow.extract(gatt);
            client.addDiscoverableService(remoteService());
            client.addDiscoverableService(deviceInformation(firmware));
            new Handler(Looper.getMainLooper()).post(() -> client.notifyConnection(device.getAddress()));
        });
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    private static BluetoothGattService remoteService() {
        BluetoothGattService service = new BluetoothGattService(BLEScanner.remoteService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic protocols = new BluetoothGattCharacteristic(BLEScanner.protocolCharacteristics,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        protocols.setValue(new byte[4]); // no custom protocol uploaded yet
        protocols.addDescriptor(new BluetoothGattDescriptor(BLEScanner.configDescriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(protocols);
        service.addCharacteristic(new BluetoothGattCharacteristic(BLEScanner.programUploadCharacteristics,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(BLEScanner.remoteCodeCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    private static BluetoothGattService deviceInformation(String version) {
        BluetoothGattService service = new BluetoothGattService(BLEScanner.deviceInformationService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(BLEScanner.firmwareVersionCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        firmware.setValue(version);
        service.addCharacteristic(firmware);
        return service;
    }

    @Implements(BluetoothGatt.class)
    public static class ShadowClient extends ShadowBluetoothGatt {
        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(BLEScanner.remoteCodeCharacteristic)) {
                codes.add(characteristic.getValue().clone());
            }
            return super.writeCharacteristic(characteristic);
        }
    }
}
