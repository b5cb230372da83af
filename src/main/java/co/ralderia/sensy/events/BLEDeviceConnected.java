/*
 * Event carrying the address string of a BLE device reported as connected.
 */
package co.ralderia.sensy.events;

public class BLEDeviceConnected {
    /**
     * Final, so the address is fixed once the event is built.
     */
    public final String deviceAddress;

    public BLEDeviceConnected(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
