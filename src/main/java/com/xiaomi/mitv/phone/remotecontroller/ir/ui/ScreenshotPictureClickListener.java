/*
 * Click listener that passes every tap to openScreenshotPicture on the MiBoxTouchpadUi captured at
 * creation. The static create factory is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class ScreenshotPictureClickListener implements View.OnClickListener {
    private final MiBoxTouchpadUi controlDialog;

    private ScreenshotPictureClickListener(MiBoxTouchpadUi controlDialog) {
        this.controlDialog = controlDialog;
    }

    @Override
    public final void onClick(View v) {
        controlDialog.openScreenshotPicture();
    }

    public static View.OnClickListener create(MiBoxTouchpadUi cd) {
        return new ScreenshotPictureClickListener(cd);
    }
}
