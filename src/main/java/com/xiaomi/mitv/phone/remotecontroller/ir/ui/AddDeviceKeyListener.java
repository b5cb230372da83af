package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for an AddDevicePopup that ignores the view argument.
 */
final class AddDeviceKeyListener implements View.OnKeyListener {
    private final AddDevicePopup popup;

    private AddDeviceKeyListener(AddDevicePopup addDevicePopup) {
        this.popup = addDevicePopup;
    }

    public static View.OnKeyListener create(AddDevicePopup addDevicePopup) {
        return new AddDeviceKeyListener(addDevicePopup);
    }

    private static View.OnKeyListener newInstance(AddDevicePopup addDevicePopup) {
        return new AddDeviceKeyListener(addDevicePopup);
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // The result of handleBackKey is returned unchanged, so it alone decides whether the key
        // counts as consumed.
        return this.popup.handleBackKey(i, keyEvent);
    }
}
