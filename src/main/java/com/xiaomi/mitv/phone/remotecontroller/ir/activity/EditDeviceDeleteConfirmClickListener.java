/*
 * Turns a view click into a request that EditDeviceActivity show its delete confirmation popup.
 * The constructor is private, so instances are made only through create, each bound to one
 * activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class EditDeviceDeleteConfirmClickListener implements View.OnClickListener {
    private final EditDeviceActivity activity;

    private EditDeviceDeleteConfirmClickListener(final EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.showDeleteConfirmPopup();
    }

    public static View.OnClickListener create(final EditDeviceActivity activity) {
        return new EditDeviceDeleteConfirmClickListener(activity);
    }
}
