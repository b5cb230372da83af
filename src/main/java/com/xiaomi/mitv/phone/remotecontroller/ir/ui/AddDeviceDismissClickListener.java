/*
 * Click listener that closes its AddDevicePopup when the view it is set on is clicked, ignoring
 * which view that was. The constructor and both static factories each return a listener bound to
 * the given popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class AddDeviceDismissClickListener implements View.OnClickListener {
    private final AddDevicePopup popup;

    AddDeviceDismissClickListener(AddDevicePopup addDevicePopup) {
        this.popup = addDevicePopup;
    }

    private static View.OnClickListener create(AddDevicePopup addDevicePopup) {
        return new AddDeviceDismissClickListener(addDevicePopup);
    }

    private static View.OnClickListener newInstance(AddDevicePopup addDevicePopup) {
        return new AddDeviceDismissClickListener(addDevicePopup);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.popup.dismiss();
    }
}
