/*
 * Relays a LocationHelper result to LineupSelectActivity.handleLocationResult. It passes on the
 * success flag, the coordinates and the province, city and county names. The activity is fixed at
 * construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

import java.util.List;

final class LineupSelectLocationListener implements LocationHelper.LocationListener2 {
    private final LineupSelectActivity activity;

    LineupSelectLocationListener(final LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(final Boolean result,
                                        final double latitude, final double longitude,
                                        final String province, final String city,
                                        final String county, final List tags) {
        // The tags list is the one callback argument not passed on, so the activity never sees it.
        activity.handleLocationResult(result, latitude, longitude, province, city, county);
    }

    private static LocationHelper.LocationListener2 create(final LineupSelectActivity activity) {
        return new LineupSelectLocationListener(activity);
    }
}
