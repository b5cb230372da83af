/*
 * Wraps a touchpad panel in a Runnable so that its screenshot-failure report can be run later by
 * any code that accepts a Runnable; the panel is fixed at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Runnable that calls MiBoxTouchpadUi.reportScreenshotFailure on the stored panel. create and newInstance
 * return equivalent instances.
 */
final class ScreenshotFailureRunnable implements Runnable {
    private final MiBoxTouchpadUi panel;

    private ScreenshotFailureRunnable(MiBoxTouchpadUi miBoxTouchpadUi) {
        this.panel = miBoxTouchpadUi;
    }

    public static Runnable create(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ScreenshotFailureRunnable(miBoxTouchpadUi);
    }

    private static Runnable newInstance(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ScreenshotFailureRunnable(miBoxTouchpadUi);
    }

    @Override
    public final void run() {
        // Runs on the thread that executes this Runnable, with no checks before the call.
        this.panel.reportScreenshotFailure();
    }
}
