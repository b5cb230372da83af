/*
 * Click listener for the on-screen volume-up button: each click asks the activity it was created
 * with to send the volume-up key code to the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class VolumeUpClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private VolumeUpClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new VolumeUpClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendVolumeUpKey();
    }

}
