/*
 * Answers a long click by calling BaseIRRCActivityV3.showCodeIdToast and handing its boolean
 * straight back to the view.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class BaseIRRCLongClickListener implements View.OnLongClickListener {
    private final BaseIRRCActivityV3 activity;

    @Override
    public final boolean onLongClick(View view) {
        // Under View.OnLongClickListener, true marks the long click as consumed; false leaves it
        // unhandled by this listener.
        return this.activity.showCodeIdToast();
    }

    private BaseIRRCLongClickListener(BaseIRRCActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(BaseIRRCActivityV3 activity) {
        return new BaseIRRCLongClickListener(activity);
    }

    private static View.OnLongClickListener newInstance(BaseIRRCActivityV3 activity) {
        return new BaseIRRCLongClickListener(activity);
    }
}
