package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;


/**
 * Click listener that ignores the clicked view and calls RemoteTouchpadMiBoxView.takeScreenshot on
 * the stored panel. create and newInstance return equivalent listeners.
 */
final class TouchpadScreenshotClickListener implements View.OnClickListener {
    private final RemoteTouchpadMiBoxView panel;

    private TouchpadScreenshotClickListener(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.panel = remoteTouchpadMiBoxView;
    }

    public static View.OnClickListener create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotClickListener(remoteTouchpadMiBoxView);
    }

    private static View.OnClickListener newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotClickListener(remoteTouchpadMiBoxView);
    }

    @Override
    public final void onClick(View view) {
        this.panel.takeScreenshot();
    }
}
