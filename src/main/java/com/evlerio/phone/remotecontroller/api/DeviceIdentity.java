/*
 * Plain holder pairing a device address with a name, both null until set.
 */
package com.evlerio.phone.remotecontroller.api;

final class DeviceIdentity {
    public String address = null;
    public String name = null;

    DeviceIdentity() {
    }
}
