/*
 * Sets the given HomeActivity's popupWindow field to null when the popup is dismissed, so the
 * activity stops holding the closed window; instances come only from create.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.widget.PopupWindow;

final class HomeDismissListener implements PopupWindow.OnDismissListener {
    private final HomeActivity activity;

    private HomeDismissListener(HomeActivity activity) {
        this.activity = activity;
    }

    public static PopupWindow.OnDismissListener create(HomeActivity activity) {
        return new HomeDismissListener(activity);
    }

    @Override
    public final void onDismiss() {
        this.activity.popupWindow = null;
    }
}
