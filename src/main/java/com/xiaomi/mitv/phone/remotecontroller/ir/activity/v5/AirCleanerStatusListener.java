/*
 * Location status callback that passes the status flag and its three int values on unchanged to
 * the static updateWeatherInfo, together with the activity and the TextView fixed at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

final class AirCleanerStatusListener implements LocationHelper.StatusListener {
    private final AirCleanerIRActivity activity;
    private final TextView view;

    AirCleanerStatusListener(AirCleanerIRActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onStatusChanged(Boolean status, int value1, int value2, int value3) {
        AirCleanerIRActivity.updateWeatherInfo(this.activity, this.view, status, value1, value2, value3);
    }
}
