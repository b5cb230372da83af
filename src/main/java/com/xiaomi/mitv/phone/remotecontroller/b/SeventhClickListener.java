package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to editDevice. Any view given this listener triggers the
 * same fragment action.
 */
final class SeventhClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    SeventhClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new SeventhClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new SeventhClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.editDevice();
    }
}
