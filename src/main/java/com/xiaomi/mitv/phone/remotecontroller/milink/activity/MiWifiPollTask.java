package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

/**
 * Each run makes one sendVolumeRemote call (the TV answers through onVolumeChanged); any
 * repetition must be scheduled from outside this task.
 */
final class MiWifiPollTask implements Runnable {
    private final MiWifiRCActivity activity;

    private MiWifiPollTask(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MiWifiRCActivity activity) {
        return new MiWifiPollTask(activity);
    }

    @Override
    public final void run() {
        activity.sendVolumeRemote();
    }
}
