package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Every click calls sendPower on the activity given at construction. The
 * clicked view is ignored, and the activity reference is never replaced.
 */
final class PowerClickListener  implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private PowerClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newInstance(TVRCTestActivity activity) {
        return new PowerClickListener(activity);
    }

    static View.OnClickListener create(TVRCTestActivity activity) {
        return new PowerClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendPower();
    }
}
