/*
 * Calls clearEditFlag on the owning ControllerHomePageV53Bak whenever the PopupWindow it is set on
 * is dismissed.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.widget.PopupWindow;

final class HomeV53DismissListener implements PopupWindow.OnDismissListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53DismissListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static PopupWindow.OnDismissListener create(ControllerHomePageV53Bak page) {
        return new HomeV53DismissListener(page);
    }

    private static PopupWindow.OnDismissListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53DismissListener(page);
    }

    @Override
    public final void onDismiss() {
        // Runs on every dismissal, so the flag is cleared however the popup closes.
        owner.clearEditFlag();
    }
}
