package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.View;

/**
 * Drops the clicked view and forwards to showVoiceDialog. The fragment is held strongly for as long as
 * the view keeps this listener.
 */
final class VoiceDialogClickListener implements View.OnClickListener {
    private final ControllerFragment outer;

    VoiceDialogClickListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static View.OnClickListener create(ControllerFragment controllerFragment) {
        return new VoiceDialogClickListener(controllerFragment);
    }

    private static View.OnClickListener newInstance(ControllerFragment controllerFragment) {
        return new VoiceDialogClickListener(controllerFragment);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outer.showVoiceDialog();
    }
}
