/*
 * Click listener for the back button: it holds the activity passed to create and asks it on each
 * click to send the back key to the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private BackClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new BackClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendBackKey();
    }


}
