package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls sendVolUp on that
 * activity and ignores the clicked view.
 */
final class VolUpClickListener implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private VolUpClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new VolUpClickListener(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.sendVolUp();
    }
}
