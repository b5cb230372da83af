/*
 * Opens the controller selection through RoomActivity.openControllerSelect on each click. The
 * constructor is private, so instances come only from create.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class RoomAction3Listener implements View.OnClickListener {
    private final RoomActivity activity;

    private RoomAction3Listener(final RoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.openControllerSelect();
    }

    public static View.OnClickListener create(final RoomActivity activity) {
        return new RoomAction3Listener(activity);
    }
}
