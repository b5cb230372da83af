package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.flip.FlipAnimation.FlipListener;


/**
 * Forwards each flip progress value, together with the name given at construction, to
 * RemoteTouchpadMiBoxView.name, progress) for the stored panel. create and newInstance build
 * equivalent callbacks.
 */
final class TouchpadTitleFlipListener implements FlipListener {
    private final RemoteTouchpadMiBoxView panel;
    private final String name;

    TouchpadTitleFlipListener(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, String name) {
        this.panel = remoteTouchpadMiBoxView;
        this.name = name;
    }

    private static FlipListener create(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, String name) {
        return new TouchpadTitleFlipListener(remoteTouchpadMiBoxView, name);
    }

    private static FlipListener newInstance(RemoteTouchpadMiBoxView remoteTouchpadMiBoxView, String name) {
        return new TouchpadTitleFlipListener(remoteTouchpadMiBoxView, name);
    }

    @Override
    public final void onProgress(float progress) {
        this.panel.onTitleFlipProgress(this.name, progress);
    }
}
