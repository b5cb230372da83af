package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils.ResultListener;


/**
 * Passes each result code and text unchanged to RemoteTouchpadMiBoxView.onScreenshotResult for the stored
 * panel. create and newInstance build equivalent listeners.
 */
final class ResultCallback implements ResultListener {
    private final RemoteTouchpadMiBoxView panel;

    ResultCallback(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.panel = remoteTouchpadMiBoxView;
    }

    private static ResultListener create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new ResultCallback(remoteTouchpadMiBoxView);
    }

    private static ResultListener newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new ResultCallback(remoteTouchpadMiBoxView);
    }

    @Override
    public final void onResult(int code, String text) {
        this.panel.onScreenshotResult(code, text);
    }
}
