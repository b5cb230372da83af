package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import com.xiaomi.mitv.phone.remotecontroller.milink.VolumeApiClient;

final class MiWifiSeekListener implements VolumeApiClient.VolumeListener {
    private final MiWifiRCActivity activity;

    MiWifiSeekListener(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    private static VolumeApiClient.VolumeListener create(MiWifiRCActivity activity) {
        return new MiWifiSeekListener(activity);
    }

    /**
     * Forwards every volume value unchanged to onVolumeChanged; no range check, clamping or
     * filtering happens in this listener.
     */
    @Override
    public final void onVolumeChanged(int volume) {
        activity.onVolumeChanged(volume);
    }
}
