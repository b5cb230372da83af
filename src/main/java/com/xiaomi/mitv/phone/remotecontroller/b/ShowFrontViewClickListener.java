package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to showFrontView. Any view given this listener triggers the
 * same fragment action.
 */
final class ShowFrontViewClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    ShowFrontViewClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new ShowFrontViewClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new ShowFrontViewClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.showFrontView();
    }
}
