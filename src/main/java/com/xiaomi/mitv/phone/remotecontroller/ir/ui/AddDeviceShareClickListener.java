/*
 * Forwards every click to the popup's share-list action. The listener holds the popup strongly for
 * as long as a view keeps the listener. The constructor and both factories each return an
 * equivalent listener bound to the given popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

/**
 * Click listener that ignores the clicked view and opens the share list (AddDevicePopup.openShareList).
 */
final class AddDeviceShareClickListener implements View.OnClickListener {
    private final AddDevicePopup popup;

    AddDeviceShareClickListener(AddDevicePopup addDevicePopup) {
        this.popup = addDevicePopup;
    }

    private static View.OnClickListener create(AddDevicePopup addDevicePopup) {
        return new AddDeviceShareClickListener(addDevicePopup);
    }

    private static View.OnClickListener newInstance(AddDevicePopup addDevicePopup) {
        return new AddDeviceShareClickListener(addDevicePopup);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.popup.openShareList();
    }
}
