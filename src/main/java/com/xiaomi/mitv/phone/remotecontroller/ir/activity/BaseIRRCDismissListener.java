/*
 * Calls BaseIRRCActivityV3.onCommentPopupDismiss whenever the PopupWindow it is registered on is
 * dismissed.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.widget.PopupWindow;

final class BaseIRRCDismissListener implements PopupWindow.OnDismissListener {
    private final BaseIRRCActivityV3 activity;

    @Override
    public final void onDismiss() {
        // onDismiss carries no arguments, so the activity gets no reference to the popup that
        // closed.
        this.activity.onCommentPopupDismiss();
    }

    private BaseIRRCDismissListener(BaseIRRCActivityV3 activity) {
        this.activity = activity;
    }

    /**
     * Returns a new listener per call, bound to the given activity.
     */
    public static PopupWindow.OnDismissListener create(BaseIRRCActivityV3 activity) {
        return new BaseIRRCDismissListener(activity);
    }

    private static PopupWindow.OnDismissListener newInstance(BaseIRRCActivityV3 activity) {
        return new BaseIRRCDismissListener(activity);
    }
}
