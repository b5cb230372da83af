package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.widget.PopupWindow;

/**
 * Dismiss listener that removes the popup's dim view on every dismissal. It keeps the popup
 * reachable while it is registered.
 */
final class AddDeviceDismissListener implements PopupWindow.OnDismissListener {
    private final AddDevicePopup popup;

    private AddDeviceDismissListener(AddDevicePopup addDevicePopup) {
        this.popup = addDevicePopup;
    }

    public static PopupWindow.OnDismissListener create(AddDevicePopup addDevicePopup) {
        return new AddDeviceDismissListener(addDevicePopup);
    }

    private static PopupWindow.OnDismissListener newInstance(AddDevicePopup addDevicePopup) {
        return new AddDeviceDismissListener(addDevicePopup);
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        this.popup.removeDimView();
    }
}
