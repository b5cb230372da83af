package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to toggleSticky. Any view given this listener triggers the
 * same fragment action.
 */
final class FifthClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    FifthClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new FifthClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new FifthClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.toggleSticky();
    }
}
