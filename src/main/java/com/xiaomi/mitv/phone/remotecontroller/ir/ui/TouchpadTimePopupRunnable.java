package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Runnable that calls RemoteTouchpadMiBoxView.showTimePopup on the stored panel. create and
 * newInstance build equivalent instances, so either can be posted.
 */
final class TouchpadTimePopupRunnable implements Runnable {
    private final RemoteTouchpadMiBoxView panel;

    private TouchpadTimePopupRunnable(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.panel = remoteTouchpadMiBoxView;
    }

    public static Runnable create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadTimePopupRunnable(remoteTouchpadMiBoxView);
    }

    private static Runnable newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadTimePopupRunnable(remoteTouchpadMiBoxView);
    }

    @Override
    public final void run() {
        this.panel.showTimePopup();
    }
}
