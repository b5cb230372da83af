/*
 * Relays location status changes to the activity, which draws the enable flag, temperature,
 * humidity and PM2.5 values into the text view fixed at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;

final class ACRCStatusListener implements LocationHelper.StatusListener {
    private final ACRCActivityKKV52 activity;

    /**
     * Captured once, so every status update is written into this same view.
     */
    private final TextView statusView;

    ACRCStatusListener(ACRCActivityKKV52 activity, TextView statusView) {
        this.activity = activity;
        this.statusView = statusView;
    }

    @Override
    public final void onStatusChanged(Boolean isEnable, int temperature, int humidity, int pm25) {
        activity.updateWeather(statusView, isEnable, temperature, humidity, pm25);
    }
}
