/*
 * Click handler that passes its AirCleanerIRActivity to the static openWeatherApp on each click.
 * The clicked view is not used.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class AirCleanerClickListener implements View.OnClickListener {
    private final AirCleanerIRActivity activity;

    AirCleanerClickListener(AirCleanerIRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AirCleanerIRActivity.openWeatherApp(this.activity);
    }
}
