package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Click listener bound to one activity; each click calls send1 on that
 * activity and ignores the clicked view.
 */
final class Digit1ClickListener implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private Digit1ClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new Digit1ClickListener(activity);
    }

    @Override
    public final void onClick(View input) {
        activity.send1();
    }
}
