package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Runnable that calls MiBoxTouchpadUi.showScreenshotFailedToast on the stored panel. create and newInstance
 * return equivalent instances.
 */
final class ReloadRunnable implements Runnable {
    private final MiBoxTouchpadUi panel;

    private ReloadRunnable(MiBoxTouchpadUi miBoxTouchpadUi) {
        this.panel = miBoxTouchpadUi;
    }

    public static Runnable create(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ReloadRunnable(miBoxTouchpadUi);
    }

    private static Runnable newInstance(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ReloadRunnable(miBoxTouchpadUi);
    }

    @Override
    public final void run() {
        this.panel.showScreenshotFailedToast();
    }
}
