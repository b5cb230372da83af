/*
 * Runnable whose run calls showTimePopup on the MiBoxTouchpadUi passed to create, which is the
 * only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

final class TimePopupRunnable implements Runnable {
    private final MiBoxTouchpadUi controlDialog;

    private TimePopupRunnable(MiBoxTouchpadUi cd) {
        controlDialog = cd;
    }

    @Override
    public final void run() {
        controlDialog.showTimePopup();
    }

    public static Runnable create(MiBoxTouchpadUi cd) {
        return new TimePopupRunnable(cd);
    }
}
