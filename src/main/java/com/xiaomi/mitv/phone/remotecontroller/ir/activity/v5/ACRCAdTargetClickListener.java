/*
 * Click handler that forwards every click to openAdTarget on the ACRCActivityKKV52 passed to its
 * constructor. The clicked view is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class ACRCAdTargetClickListener implements View.OnClickListener {
    private final ACRCActivityKKV52 activity;

    ACRCAdTargetClickListener(ACRCActivityKKV52 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openAdTarget();
    }
}
