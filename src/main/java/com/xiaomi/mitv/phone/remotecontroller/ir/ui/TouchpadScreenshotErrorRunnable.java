package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

/**
 * Runnable that keeps a strong reference to the touchpad view and passes it to
 * RemoteTouchpadMiBoxView.showScreenshotError when run.
 */
final class TouchpadScreenshotErrorRunnable implements Runnable {
    private final RemoteTouchpadMiBoxView touchpadView;

    private TouchpadScreenshotErrorRunnable(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.touchpadView = remoteTouchpadMiBoxView;
    }

    /**
     * create and newInstance build identical instances.
     */
    public static Runnable create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotErrorRunnable(remoteTouchpadMiBoxView);
    }

    private static Runnable newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotErrorRunnable(remoteTouchpadMiBoxView);
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.touchpadView.showScreenshotError();
    }
}
