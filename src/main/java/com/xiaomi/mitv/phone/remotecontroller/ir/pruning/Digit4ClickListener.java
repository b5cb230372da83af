package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Every click calls send4 on the activity given at construction. The
 * clicked view is ignored, and the activity reference is never replaced.
 */
final class Digit4ClickListener  implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private Digit4ClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newInstance(TVRCTestActivity activity) {
        return new Digit4ClickListener(activity);
    }

    static View.OnClickListener create(TVRCTestActivity activity) {
        return new Digit4ClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.send4();
    }
}
