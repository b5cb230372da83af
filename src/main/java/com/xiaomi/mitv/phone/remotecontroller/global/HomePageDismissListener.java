/*
 * Calls the owning ControllerHomePage's clearEditMode whenever the PopupWindow it is set on is
 * dismissed.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.widget.PopupWindow;

final class HomePageDismissListener implements PopupWindow.OnDismissListener {

    private final ControllerHomePage owner;

    /**
     * Private; create is the public way to obtain it.
     */
    private HomePageDismissListener(ControllerHomePage page) {
        owner = page;
    }

    public static PopupWindow.OnDismissListener create(ControllerHomePage page) {
        return new HomePageDismissListener(page);
    }

    private static PopupWindow.OnDismissListener newInstance(ControllerHomePage page) {
        return new HomePageDismissListener(page);
    }

    @Override
    public final void onDismiss() {
        // Runs on every dismissal path, whether the dismiss comes from code or from a touch
        // outside the popup.
        owner.clearEditMode();
    }
}
