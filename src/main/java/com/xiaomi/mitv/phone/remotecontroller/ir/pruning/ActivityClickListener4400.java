package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls sendVolDown on that
 * activity and ignores the clicked view.
 */
final class ActivityClickListener4400 implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private ActivityClickListener4400(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new ActivityClickListener4400(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.sendVolDown();
    }
}
