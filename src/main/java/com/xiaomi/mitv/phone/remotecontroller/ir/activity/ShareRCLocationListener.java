/*
 * Passes a LocationHelper result to ShareRCActivity.setLocation, but only the latitude and
 * longitude. The Boolean result, the province, city and county names and the tags list are not
 * passed on, so the activity gets coordinates without knowing whether the lookup succeeded.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class ShareRCLocationListener implements LocationHelper.LocationListener2 {
    private final ShareRCActivity activity;

    ShareRCLocationListener(final ShareRCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(final Boolean result,
                                        final double latitude, final double longitude,
                                        final String province, final String city,
                                        final String county, final List tags) {
        activity.setLocation(latitude, longitude);
    }

    private static LocationHelper.LocationListener2 create(final ShareRCActivity activity) {
        return new ShareRCLocationListener(activity);
    }
}
