package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

final class DeferredControlRunnable implements Runnable
{
    private final MiBoxTouchpadUi controlDialog;
    private final boolean isVideo;
    private final String title;

    private DeferredControlRunnable(MiBoxTouchpadUi controlDialog, boolean isVideo, String title) {
        this.controlDialog = controlDialog;
        this.isVideo = isVideo;
        this.title = title;
    }

    @Override
    public final void run() {
        controlDialog.setPlayInfoTitle(isVideo, title);
    }

    public static Runnable create(MiBoxTouchpadUi controlDialog, boolean isVideo, String title) {
        return new DeferredControlRunnable(controlDialog, isVideo, title);
    }
}
