package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Every click calls sendPower on the activity given at construction. The
 * clicked view is ignored, and the activity reference is never replaced.
 */
final class TestClickListener8100  implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private TestClickListener8100(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newInstance(TVRCTestActivity activity) {
        return new TestClickListener8100(activity);
    }

    static View.OnClickListener create(TVRCTestActivity activity) {
        return new TestClickListener8100(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendPower();
    }
}
