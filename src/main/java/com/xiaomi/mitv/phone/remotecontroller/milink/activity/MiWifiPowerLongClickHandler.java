/*
 * Long-click listener whose result comes entirely from the activity's onLongClickPower.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiWifiPowerLongClickHandler implements View.OnLongClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiPowerLongClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(MiWifiRCActivity activity) {
        return new MiWifiPowerLongClickHandler(activity);
    }

    @Override
    public final boolean onLongClick(View view) {
        // True marks the long press consumed, so Android delivers no click afterward; false lets a
        // normal click follow on release.
        return activity.onLongClickPower();
    }
}
