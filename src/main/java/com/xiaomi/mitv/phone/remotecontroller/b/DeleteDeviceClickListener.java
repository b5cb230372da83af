package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to deleteDevice. The fragment is held strongly for as long as
 * the view keeps this listener.
 */
final class DeleteDeviceClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    DeleteDeviceClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new DeleteDeviceClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new DeleteDeviceClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.deleteDevice();
    }
}
