/*
 * Wraps a touchpad panel in a Runnable so that the panel's screenshot-failed toast can be handed
 * to any code that takes a Runnable; the panel is fixed at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Runnable that calls MiBoxTouchpadUi.showScreenshotFailedToast on the stored panel. create and newInstance
 * return equivalent instances.
 */
final class ScreenshotFailedToastRunnable implements Runnable {
    private final MiBoxTouchpadUi panel;

    private ScreenshotFailedToastRunnable(MiBoxTouchpadUi miBoxTouchpadUi) {
        this.panel = miBoxTouchpadUi;
    }

    public static Runnable create(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ScreenshotFailedToastRunnable(miBoxTouchpadUi);
    }

    private static Runnable newInstance(MiBoxTouchpadUi miBoxTouchpadUi) {
        return new ScreenshotFailedToastRunnable(miBoxTouchpadUi);
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes this Runnable and does nothing else.
        this.panel.showScreenshotFailedToast();
    }
}
