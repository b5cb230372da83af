package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

/**
 * Each run makes one sendVolumeRemote call (the TV answers through onVolumeChanged); any
 * repetition must be scheduled from outside this task.
 */
final class MiWifiVolumeRequestTask implements Runnable {
    private final MiWifiRCActivity activity;

    private MiWifiVolumeRequestTask(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MiWifiRCActivity activity) {
        return new MiWifiVolumeRequestTask(activity);
    }

    @Override
    public final void run() {
        activity.sendVolumeRemote();
    }
}
