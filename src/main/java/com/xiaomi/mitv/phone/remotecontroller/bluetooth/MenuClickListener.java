/*
 * Click listener for the menu icon: each click asks the activity it was created with to send the
 * menu key code to the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private MenuClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new MenuClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendMenuKey();
    }

}
