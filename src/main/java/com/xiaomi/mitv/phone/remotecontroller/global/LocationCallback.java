/*
 * Adapts LocationHelper's LocationListener2 to ControllerListAdapter. refresh creates one instance
 * per location request.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper.LocationListener2;

import java.util.List;

final class LocationCallback implements LocationListener2 {
    private final ControllerListAdapter outer;

    LocationCallback(ControllerListAdapter outer) {
        this.outer = outer;
    }

    private static LocationListener2 of(ControllerListAdapter outer) {
        return new LocationCallback(outer);
    }

    private static LocationListener2 wrap(ControllerListAdapter outer) {
        return new LocationCallback(outer);
    }

    /**
     * Only the success flag and the coordinates are passed on; cityId, city, adcode and pois are
     * dropped.
     */
    @Override
    public final void onLocationResult(Boolean result, double latitude, double longitude, String cityId, String city, String adcode, List pois)
    {
        outer.onLocationResult(result, latitude, longitude);
    }
}
