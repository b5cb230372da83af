package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls sendChDown on that
 * activity and ignores the clicked view.
 */
final class ChDownClickListener implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private ChDownClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new ChDownClickListener(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.sendChDown();
    }
}
