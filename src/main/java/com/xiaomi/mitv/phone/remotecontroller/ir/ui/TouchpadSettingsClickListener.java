package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;


/**
 * Click listener that ignores the clicked view and calls RemoteTouchpadMiBoxView.openSettings on
 * the stored panel. create and newInstance return equivalent listeners.
 */
final class TouchpadSettingsClickListener implements View.OnClickListener {
    private final RemoteTouchpadMiBoxView panel;

    private TouchpadSettingsClickListener(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        this.panel = remoteTouchpadMiBoxView;
    }

    public static View.OnClickListener create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadSettingsClickListener(remoteTouchpadMiBoxView);
    }

    private static View.OnClickListener newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView) {
        return new TouchpadSettingsClickListener(remoteTouchpadMiBoxView);
    }

    @Override
    public final void onClick(View view) {
        this.panel.openSettings();
    }
}
