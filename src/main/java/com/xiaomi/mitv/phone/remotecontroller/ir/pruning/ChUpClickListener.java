package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls sendChUp on that
 * activity and ignores the clicked view.
 */
final class ChUpClickListener implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private ChUpClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new ChUpClickListener(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.sendChUp();
    }
}
