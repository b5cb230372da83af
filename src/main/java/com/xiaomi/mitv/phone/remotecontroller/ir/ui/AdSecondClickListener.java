package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

/**
 * Click listener that ignores the clicked view and forwards to AddDevicePopup.access$6600.
 */
final class AdSecondClickListener implements View.OnClickListener {
    private final AddDevicePopup popup;

    AdSecondClickListener(AddDevicePopup addDevicePopup) {
        this.popup = addDevicePopup;
    }

    private static View.OnClickListener create(AddDevicePopup addDevicePopup) {
        return new AdSecondClickListener(addDevicePopup);
    }

    private static View.OnClickListener newInstance(AddDevicePopup addDevicePopup) {
        return new AdSecondClickListener(addDevicePopup);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AddDevicePopup.access$6600(this.popup);
    }
}
