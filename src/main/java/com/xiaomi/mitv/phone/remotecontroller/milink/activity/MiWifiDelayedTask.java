package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

/**
 * Each run makes one initRcController call on the bound activity, on whatever thread runs it.
 */
final class MiWifiDelayedTask implements Runnable {
    private final MiWifiRCActivity activity;

    private MiWifiDelayedTask(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MiWifiRCActivity activity) {
        return new MiWifiDelayedTask(activity);
    }

    @Override
    public final void run() {
        activity.initRcController();
    }
}
