/*
 * Click listener for the on-screen volume-down button: each click asks the activity it was created
 * with to send the volume-down key code to the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class VolumeDownClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private VolumeDownClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new VolumeDownClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendVolumeDownKey();
    }

}
