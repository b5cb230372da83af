/*
 * Sends clicks from any view it is attached to into the fragment's toggleMenu, ignoring which view
 * fired.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

final class ToggleMenuClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    ToggleMenuClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new ToggleMenuClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new ToggleMenuClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // No view or click details are passed on, so toggleMenu must decide what to do from the
        // fragment's own state.
        this.outer.toggleMenu();
    }
}
