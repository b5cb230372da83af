package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class MiboxBaseResultListener implements LocationHelper.LocationListener2 {
    private final MiboxBaseRCActivity activity;

    MiboxBaseResultListener(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    private static LocationHelper.LocationListener2 create(MiboxBaseRCActivity activity) {
        return new MiboxBaseResultListener(activity);
    }

    /**
     * Only mockRocker, latitude and longitude reach saveLocation, in that order;
     * address, city, province and the list are dropped.
     */
    @Override
    public final void onLocationResult(Boolean mockRocker, double latitude, double longitude, String address, String city, String province, List list) {
        activity.saveLocation(mockRocker, latitude, longitude);
    }
}
