/*
 * Forwards every click to the popup's scanner action. The listener holds the popup strongly for as
 * long as a view keeps the listener. The constructor and both factories each return an equivalent
 * listener bound to the given popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

/**
 * Click listener that ignores the clicked view and opens the QR scanner (AddDevicePopup.openScanner).
 */
final class AddDeviceScanClickListener implements View.OnClickListener {
    private final AddDevicePopup popup;

    AddDeviceScanClickListener(AddDevicePopup addDevicePopup) {
        this.popup = addDevicePopup;
    }

    private static View.OnClickListener create(AddDevicePopup addDevicePopup) {
        return new AddDeviceScanClickListener(addDevicePopup);
    }

    private static View.OnClickListener newInstance(AddDevicePopup addDevicePopup) {
        return new AddDeviceScanClickListener(addDevicePopup);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.popup.openScanner();
    }
}
