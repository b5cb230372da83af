package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class EditDeviceAction4Listener implements View.OnClickListener {
    private final EditDeviceActivity activity;

    /**
     * The constructor is private, so instances come only from create(). A click forwards to
     * onSaveShortcutClick.
     */
    private EditDeviceAction4Listener(final EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onSaveShortcutClick();
    }

    public static View.OnClickListener create(final EditDeviceActivity activity) {
        return new EditDeviceAction4Listener(activity);
    }
}
