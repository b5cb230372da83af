/*
 * Adapts LocationHelper's location callback to DeviceListAdapter, passing on only the success flag
 * and the coordinates.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class ControllerResultCallback implements LocationHelper.LocationListener2 {

    private final DeviceListAdapter owner;

    /**
     * Package-private, so code in this package can build it directly while both static factories
     * stay private.
     */
    ControllerResultCallback(DeviceListAdapter adapter) {
        owner = adapter;
    }

    private static LocationHelper.LocationListener2 create(DeviceListAdapter adapter) {
        return new ControllerResultCallback(adapter);
    }

    private static LocationHelper.LocationListener2 newInstance(DeviceListAdapter adapter) {
        return new ControllerResultCallback(adapter);
    }

    @Override
    public final void onLocationResult(Boolean result, double latitude, double longitude, String primaryText, String secondaryText, String tertiaryText, List items) {
        // The three text values and the item list are dropped, and the Boolean is not unboxed
        // here, so a null flag reaches the adapter unchanged.
        owner.onLocationResult(result, latitude, longitude);
    }
}
