package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

/**
 * Each run makes one openDpadModePopup call on the bound activity, on whatever thread runs it.
 */
final class MiWifiDpadModePopupTask implements Runnable {
    private final MiWifiRCActivity activity;

    private MiWifiDpadModePopupTask(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MiWifiRCActivity activity) {
        return new MiWifiDpadModePopupTask(activity);
    }

    @Override
    public final void run() {
        activity.openDpadModePopup();
    }
}
