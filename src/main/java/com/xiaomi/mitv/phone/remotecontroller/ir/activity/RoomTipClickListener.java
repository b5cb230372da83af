/*
 * Sends a click on the room tip to RoomActivity.openControllerSelectFromTip instead of
 * openControllerSelect. The constructor is private, so instances come only from create.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class RoomTipClickListener implements View.OnClickListener {
    private final RoomActivity activity;

    private RoomTipClickListener(final RoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.openControllerSelectFromTip();
    }

    public static View.OnClickListener create(final RoomActivity activity) {
        return new RoomTipClickListener(activity);
    }
}
