package com.xiaomi.mitv.phone.remotecontroller.ir.ui;


/**
 * Captures a panel, flag and text at construction and passes all three unchanged to
 * RemoteTouchpadMiBoxView.text) when run. The fields are final, so every run uses the same
 * values.
 */
final class ApplyChangeRunnable implements Runnable {
    private final RemoteTouchpadMiBoxView panel;
    private final boolean flag;
    private final String text;

    private ApplyChangeRunnable(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, boolean flag, String text) {
        this.panel = remoteTouchpadMiBoxView;
        this.flag = flag;
        this.text = text;
    }

    public static Runnable create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, boolean flag, String text) {
        return new ApplyChangeRunnable(remoteTouchpadMiBoxView, flag, text);
    }

    private static Runnable newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, boolean flag, String text) {
        return new ApplyChangeRunnable(remoteTouchpadMiBoxView, flag, text);
    }

    @Override
    public final void run() {
        this.panel.setPlayInfoTitle(this.flag, this.text);
    }
}
