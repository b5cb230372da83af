/*
 * Calls EditDeviceActivity.showDeletePopup on each click of the view it is set on.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class EditDeviceDeleteListener implements View.OnClickListener {
    private final EditDeviceActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.showDeletePopup();
    }

    private EditDeviceDeleteListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new listener per call, bound to the given activity; the constructor is private.
     */
    public static View.OnClickListener create(EditDeviceActivity activity) {
        return new EditDeviceDeleteListener(activity);
    }

    private static View.OnClickListener newInstance(EditDeviceActivity activity) {
        return new EditDeviceDeleteListener(activity);
    }
}
