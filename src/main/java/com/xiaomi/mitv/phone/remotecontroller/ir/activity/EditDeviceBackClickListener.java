package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class EditDeviceBackClickListener implements View.OnClickListener {
    private final EditDeviceActivity activity;

    /**
     * The constructor is private, so instances come only from create(). A click forwards to
     * onBackClick.
     */
    private EditDeviceBackClickListener(final EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onBackClick();
    }

    public static View.OnClickListener create(final EditDeviceActivity activity) {
        return new EditDeviceBackClickListener(activity);
    }
}
