package com.xiaomi.mitv.phone.remotecontroller.b;

import android.widget.PopupWindow;

final class DismissListener implements PopupWindow.OnDismissListener {
    private final ControllerFragment outer;

    private DismissListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    public static PopupWindow.OnDismissListener create(ControllerFragment controllerFragment) {
        return new DismissListener(controllerFragment);
    }

    private static PopupWindow.OnDismissListener newInstance(ControllerFragment controllerFragment) {
        return new DismissListener(controllerFragment);
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        // Runs however the popup was dismissed, so cleanup in removeMaskView covers every close path,
        // not only an explicit dismiss call.
        this.outer.removeMaskView();
    }
}
