package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls sendOk on that
 * activity and ignores the clicked view.
 */
final class OkClickListener implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private OkClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new OkClickListener(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.sendOk();
    }
}
