package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

final class PlayInfoTitleRunnable implements Runnable
{
    private final MiBoxTouchpadUi controlDialog;
    private final boolean connected;
    private final String title;

    private PlayInfoTitleRunnable(MiBoxTouchpadUi controlDialog, boolean connected, String title) {
        this.controlDialog = controlDialog;
        this.connected = connected;
        this.title = title;
    }

    @Override
    public final void run() {
        controlDialog.setPlayInfoTitle(connected, title);
    }

    public static Runnable create(MiBoxTouchpadUi controlDialog, boolean connected, String title) {
        return new PlayInfoTitleRunnable(controlDialog, connected, title);
    }
}
