package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Runnable that calls MiBoxTouchpadUi.access$7600 on the stored panel. create and newInstance
 * return equivalent instances.
 */
final class ClearRunnable implements Runnable {
    private final MiBoxTouchpadUi panel;

    private ClearRunnable(MiBoxTouchpadUi miBoxTouchpadUi) {
        this.panel = miBoxTouchpadUi;
    }

    public static Runnable create(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ClearRunnable(miBoxTouchpadUi);
    }

    private static Runnable newInstance(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ClearRunnable(miBoxTouchpadUi);
    }

    @Override
    public final void run() {
        MiBoxTouchpadUi.access$7600(this.panel);
    }
}
