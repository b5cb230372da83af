/*
 * A location listener bound to a caller's ShareResultCallback. It forwards the location outcome to
 * SharedDeviceManager.onRequestedLocationResult, which either starts a share query or reports null
 * to that callback. Only the success flag and coordinates are passed on.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class LocationResultAdapter implements LocationHelper.LocationListener2 {
    private final SharedDeviceManager.ShareResultCallback callback;

    LocationResultAdapter(SharedDeviceManager.ShareResultCallback callback) {
        this.callback = callback;
    }

    private static LocationHelper.LocationListener2 wrapForLocation(SharedDeviceManager.ShareResultCallback callback) {
        return new LocationResultAdapter(callback);
    }

    private static LocationHelper.LocationListener2 wrapForLocationAgain(SharedDeviceManager.ShareResultCallback callback) {
        return new LocationResultAdapter(callback);
    }

    @Override
    public final void onLocationResult(Boolean isSuccess, double latitude, double longitude, String province, String city, String district, List list) {
        // Latitude and longitude swap places here to match the longitude-first parameter order of
        // onRequestedLocationResult.
        SharedDeviceManager.onRequestedLocationResult(callback, isSuccess, longitude, latitude);
    }
}
