/*
 * Wraps a Bluetooth remote-control device so that it can be handed around as a DeviceType. Its
 * type code is taken from the device's own deviceType string.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;

public final class BoxDeviceType extends DeviceType {

    /**
     * Must be non-null, because getType reads device.deviceType without a check.
     */
    public final BtrcDeviceManager.BtrcDevice device;

    public BoxDeviceType(BtrcDeviceManager.BtrcDevice device) {
        this.device = device;
    }

    private BtrcDeviceManager.BtrcDevice getDevice() {
        return device;
    }

    @Override
    public final int getType() {
        final boolean isBox = !TextUtils.isEmpty(device.deviceType)
                && device.deviceType.compareToIgnoreCase("box") == 0;
        return isBox ? 100 : 101;
    }

}
