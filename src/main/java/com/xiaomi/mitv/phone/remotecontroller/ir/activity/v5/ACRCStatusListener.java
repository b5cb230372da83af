package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.weather.StatusCallback;

/**
 * Forwards each status change, together with the activity and status view fixed at construction,
 * to ACRCActivityKKV52.updateWeather.
 */
final class ACRCStatusListener implements StatusCallback {
    private final ACRCActivityKKV52 activity;

    private final TextView statusView;

    ACRCStatusListener(ACRCActivityKKV52 activity, TextView statusView) {
        this.activity = activity;
        this.statusView = statusView;
    }

    @Override
    public final void onStatusChanged(Boolean isEnable, int on, int pm25, int temp) {
        ACRCActivityKKV52.updateWeather(activity, statusView, isEnable, on, pm25, temp);
    }
}
