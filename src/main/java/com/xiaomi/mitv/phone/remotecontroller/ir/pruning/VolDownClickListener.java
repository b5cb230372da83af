package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls sendVolDown on that
 * activity and ignores the clicked view.
 */
final class VolDownClickListener implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private VolDownClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new VolDownClickListener(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.sendVolDown();
    }
}
