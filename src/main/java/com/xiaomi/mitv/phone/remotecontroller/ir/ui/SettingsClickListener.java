/*
 * Click listener that calls openSettings on the captured MiBoxTouchpadUi for every tap. It is
 * built through create, since the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    private final MiBoxTouchpadUi controlDialog;

    private SettingsClickListener(MiBoxTouchpadUi controlDialog) {
        this.controlDialog = controlDialog;
    }

    @Override
    public final void onClick(View v) {
        controlDialog.openSettings();
    }

    public static View.OnClickListener create(MiBoxTouchpadUi cd) {
        return new SettingsClickListener(cd);
    }
}
