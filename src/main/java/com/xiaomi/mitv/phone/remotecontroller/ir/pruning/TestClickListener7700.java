package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Every click calls sendMute on the activity given at construction. The
 * clicked view is ignored, and the activity reference is never replaced.
 */
final class TestClickListener7700  implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private TestClickListener7700(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newInstance(TVRCTestActivity activity) {
        return new TestClickListener7700(activity);
    }

    static View.OnClickListener create(TVRCTestActivity activity) {
        return new TestClickListener7700(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendMute();
    }
}
