/*
 * Hands the device list captured at request time back to ShareRcListAdapter when a location lookup
 * ends, along with the success flag and coordinates; the province, city, district and extra list
 * are ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

public final class LocationResultListener implements LocationHelper.LocationListener2 {
    private final ShareRcListAdapter adapter;
    private final List devices;

    public LocationResultListener(ShareRcListAdapter adapter, List devices) {
        this.adapter = adapter;
        this.devices = devices;
    }

    @Override
    public final void onLocationResult(Boolean result, double lat, double lng,
                        String province, String city, String district, List list) {
        adapter.onLocationResult(devices, result, lat, lng);
    }
}
