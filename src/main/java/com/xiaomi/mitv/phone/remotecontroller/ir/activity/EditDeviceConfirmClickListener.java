/*
 * Turns a view click into a call to EditDeviceActivity.onConfirm. The constructor is private, so
 * instances are made only through create, each bound to a single activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class EditDeviceConfirmClickListener implements View.OnClickListener {
    private final EditDeviceActivity activity;

    private EditDeviceConfirmClickListener(final EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onConfirm();
    }

    public static View.OnClickListener create(final EditDeviceActivity activity) {
        return new EditDeviceConfirmClickListener(activity);
    }
}
