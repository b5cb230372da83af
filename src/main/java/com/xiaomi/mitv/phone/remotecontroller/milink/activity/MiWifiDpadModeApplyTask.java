package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

/**
 * Each run makes one applyDpadMode call; repeating it means posting the task again.
 */
final class MiWifiDpadModeApplyTask implements Runnable {
    private final MiWifiRCActivity activity;

    private MiWifiDpadModeApplyTask(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MiWifiRCActivity activity) {
        return new MiWifiDpadModeApplyTask(activity);
    }

    @Override
    public final void run() {
        activity.applyDpadMode();
    }
}
