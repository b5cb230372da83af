/*
 * A location listener that remembers a device type. When a location result arrives, it passes the
 * success flag and coordinates with that type to SharedDeviceManager.onLocationResult, which runs
 * the share query with the default callback; province, city, district and the extra list are
 * dropped.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class LocationCallbackAdapter implements LocationHelper.LocationListener2 {
    private final int deviceType;

    LocationCallbackAdapter(int deviceType) {
        this.deviceType = deviceType;
    }

    private static LocationHelper.LocationListener2 wrapDeviceType(int deviceType) {
        return new LocationCallbackAdapter(deviceType);
    }

    private static LocationHelper.LocationListener2 wrapDeviceTypeAgain(int deviceType) {
        return new LocationCallbackAdapter(deviceType);
    }

    @Override
    public final void onLocationResult(Boolean isSuccess, double latitude, double longitude, String province, String city, String district, List list) {
        // The coordinates are reordered here: this listener receives latitude first, while
        // onLocationResult takes longitude first.
        SharedDeviceManager.onLocationResult(deviceType, isSuccess, longitude, latitude);
    }
}
