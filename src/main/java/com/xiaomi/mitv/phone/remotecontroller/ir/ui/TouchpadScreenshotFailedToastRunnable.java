package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

/**
 * Runnable that keeps a strong reference to the touchpad view and passes it to
 * RemoteTouchpadMiBoxView.showScreenshotFailedToast when run.
 */
final class TouchpadScreenshotFailedToastRunnable implements Runnable {
    private final RemoteTouchpadMiBoxView touchpadView;

    private TouchpadScreenshotFailedToastRunnable(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.touchpadView = remoteTouchpadMiBoxView;
    }

    /**
     * create and newInstance build identical instances.
     */
    public static Runnable create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotFailedToastRunnable(remoteTouchpadMiBoxView);
    }

    private static Runnable newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotFailedToastRunnable(remoteTouchpadMiBoxView);
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.touchpadView.showScreenshotFailedToast();
    }
}
