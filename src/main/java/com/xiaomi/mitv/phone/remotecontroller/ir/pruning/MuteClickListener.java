package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Every click calls sendMute on the activity given at construction. The
 * clicked view is ignored, and the activity reference is never replaced.
 */
final class MuteClickListener  implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private MuteClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newInstance(TVRCTestActivity activity) {
        return new MuteClickListener(activity);
    }

    static View.OnClickListener create(TVRCTestActivity activity) {
        return new MuteClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendMute();
    }
}
