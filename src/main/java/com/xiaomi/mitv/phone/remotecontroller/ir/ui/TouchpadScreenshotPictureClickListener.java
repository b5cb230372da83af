package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;


/**
 * Click listener that ignores the clicked view and calls RemoteTouchpadMiBoxView.openScreenshotPicture on
 * the stored panel. create and newInstance return equivalent listeners.
 */
final class TouchpadScreenshotPictureClickListener implements View.OnClickListener {
    private final RemoteTouchpadMiBoxView panel;

    private TouchpadScreenshotPictureClickListener(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.panel = remoteTouchpadMiBoxView;
    }

    public static View.OnClickListener create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotPictureClickListener(remoteTouchpadMiBoxView);
    }

    private static View.OnClickListener newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadScreenshotPictureClickListener(remoteTouchpadMiBoxView);
    }

    @Override
    public final void onClick(View view) {
        this.panel.openScreenshotPicture();
    }
}
