/*
 * Click listener for the power icon: each click asks the activity it was created with to send the
 * power key code to the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class PowerClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private PowerClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new PowerClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendPowerKey();
    }

}
