/*
 * Adapts screenshot results from ScreenShotUtils to a touchpad panel, so one panel receives every
 * result that a given listener instance reports.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils.ResultListener;


/**
 * Passes each result code and text unchanged to RemoteTouchpadMiBoxView.onScreenshotResult for the stored
 * panel. create and newInstance build equivalent listeners.
 */
final class TouchpadScreenshotResultListener implements ResultListener {
    private final RemoteTouchpadMiBoxView panel;

    /**
     * Package-private, so code in this package can build it directly as well as through the
     * factories.
     */
    TouchpadScreenshotResultListener(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.panel = remoteTouchpadMiBoxView;
    }

    private static ResultListener create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotResultListener(remoteTouchpadMiBoxView);
    }

    private static ResultListener newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotResultListener(remoteTouchpadMiBoxView);
    }

    @Override
    public final void onResult(int code, String text) {
        // The code and text are passed through unchanged and on the caller's thread.
        this.panel.onScreenshotResult(code, text);
    }
}
