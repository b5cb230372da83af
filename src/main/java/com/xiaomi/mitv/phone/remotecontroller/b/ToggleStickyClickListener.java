package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to toggleSticky. Any view given this listener triggers the
 * same fragment action.
 */
final class ToggleStickyClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    ToggleStickyClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new ToggleStickyClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new ToggleStickyClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.toggleSticky();
    }
}
