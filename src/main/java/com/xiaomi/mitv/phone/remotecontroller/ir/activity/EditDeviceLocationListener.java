/*
 * Receives a LocationHelper result and keeps only the coordinates, passing them to
 * EditDeviceActivity.setLocation.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class EditDeviceLocationListener implements LocationHelper.LocationListener2 {
    private final EditDeviceActivity activity;

    @Override
    public final void onLocationResult(Boolean success, double latitude, double longitude, String province, String city, String district, List places) {
        // The success flag, province, city, district and places are all ignored, so setLocation
        // runs with whatever latitude and longitude arrive even when success is false or null.
        this.activity.setLocation(latitude, longitude);
    }

    EditDeviceLocationListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    private static LocationHelper.LocationListener2 create(EditDeviceActivity activity) {
        return new EditDeviceLocationListener(activity);
    }

    private static LocationHelper.LocationListener2 newInstance(EditDeviceActivity activity) {
        return new EditDeviceLocationListener(activity);
    }
}
