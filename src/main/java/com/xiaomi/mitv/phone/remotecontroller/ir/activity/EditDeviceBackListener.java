/*
 * Turns a view click into a call to EditDeviceActivity.onBackPressed, so a tap runs the activity's
 * back-key handling. The constructor is private, so instances come only from create.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class EditDeviceBackListener implements View.OnClickListener {
    private final EditDeviceActivity activity;

    private EditDeviceBackListener(final EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onBackPressed();
    }

    public static View.OnClickListener create(final EditDeviceActivity activity) {
        return new EditDeviceBackListener(activity);
    }
}
