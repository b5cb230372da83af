package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

final class ControlRunnable implements Runnable {
    private final MiBoxTouchpadUi controlDialog;

    private ControlRunnable(MiBoxTouchpadUi cd) {
        controlDialog = cd;
    }

    @Override
    public final void run() {
        controlDialog.showTimePopup();
    }

    public static Runnable create(MiBoxTouchpadUi cd) {
        return new ControlRunnable(cd);
    }
}
