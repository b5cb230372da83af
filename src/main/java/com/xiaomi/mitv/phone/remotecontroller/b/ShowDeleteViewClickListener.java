package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to showDeleteView. The fragment is held strongly for as long as
 * the view keeps this listener.
 */
final class ShowDeleteViewClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    ShowDeleteViewClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new ShowDeleteViewClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new ShowDeleteViewClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.showDeleteView();
    }
}
