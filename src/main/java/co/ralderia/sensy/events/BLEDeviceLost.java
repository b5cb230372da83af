/*
 * Event carrying the address string of a BLE device reported as lost.
 */
package co.ralderia.sensy.events;

public class BLEDeviceLost {
    public final String deviceAddress;

    public BLEDeviceLost(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
