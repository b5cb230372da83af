/*
 * Click listener that asks the given MiBoxTouchpadUi to take a screenshot on every tap. It can
 * only be built through create, because the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class ScreenshotClickListener implements View.OnClickListener {
    private final MiBoxTouchpadUi controlDialog;

    private ScreenshotClickListener(MiBoxTouchpadUi controlDialog) {
        this.controlDialog = controlDialog;
    }

    @Override
    public final void onClick(View v) {
        controlDialog.takeScreenshot();
    }

    public static View.OnClickListener create(MiBoxTouchpadUi cd) {
        return new ScreenshotClickListener(cd);
    }
}
