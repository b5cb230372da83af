package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Captures a panel, connected flag and title at construction and passes all three unchanged to
 * RemoteTouchpadMiBoxView.setPlayInfoTitle when run. The fields are final, so every run uses the same
 * values.
 */
final class TouchpadPlayInfoTitleRunnable implements Runnable {
    private final RemoteTouchpadMiBoxView panel;
    private final boolean connected;
    private final String title;

    private TouchpadPlayInfoTitleRunnable(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, boolean connected, String title) {
        this.panel = remoteTouchpadMiBoxView;
        this.connected = connected;
        this.title = title;
    }

    public static Runnable create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, boolean connected, String title) {
        return new TouchpadPlayInfoTitleRunnable(remoteTouchpadMiBoxView, connected, title);
    }

    private static Runnable newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, boolean connected, String title) {
        return new TouchpadPlayInfoTitleRunnable(remoteTouchpadMiBoxView, connected, title);
    }

    @Override
    public final void run() {
        this.panel.setPlayInfoTitle(this.connected, this.title);
    }
}
