package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    private final MiBoxTouchpadUi controlDialog;

    private ControlClickListener(MiBoxTouchpadUi controlDialog) {
        this.controlDialog = controlDialog;
    }

    @Override
    public final void onClick(View v) {
        controlDialog.showDeviceSelect();
    }

    public static View.OnClickListener create(MiBoxTouchpadUi cd) {
        return new ControlClickListener(cd);
    }
}
