package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Ignores which view was clicked and always forwards to shareDevice, so one instance behaves the
 * same on any view it is attached to.
 */
final class ShareDeviceClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    ShareDeviceClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new ShareDeviceClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new ShareDeviceClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.shareDevice();
    }
}
