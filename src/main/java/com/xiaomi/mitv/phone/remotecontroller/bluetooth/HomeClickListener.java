/*
 * Click listener for the home icon: each click asks the activity it was created with to send the
 * home key code to the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class HomeClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private HomeClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new HomeClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendHomeKey();
    }

}
