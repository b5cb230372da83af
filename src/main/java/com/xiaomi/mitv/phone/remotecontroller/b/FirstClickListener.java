package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Ignores which view was clicked and always forwards to shareDevice, so one instance behaves the
 * same on any view it is attached to.
 */
final class FirstClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    FirstClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new FirstClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new FirstClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.shareDevice();
    }
}
