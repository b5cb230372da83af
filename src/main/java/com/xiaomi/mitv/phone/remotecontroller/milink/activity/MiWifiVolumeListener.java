/*
 * Adapter from VolumeApiClient's volume callback to the activity: each reported volume is passed
 * unchanged to onVolumeChanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import com.xiaomi.mitv.phone.remotecontroller.milink.VolumeApiClient;

final class MiWifiVolumeListener implements VolumeApiClient.VolumeListener {
    private final MiWifiRCActivity activity;

    /**
     * Package-private, unlike the private create factory, so other classes in this package
     * construct it directly.
     */
    MiWifiVolumeListener(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    private static VolumeApiClient.VolumeListener create(MiWifiRCActivity activity) {
        return new MiWifiVolumeListener(activity);
    }

    @Override
    public final void onVolumeChanged(int volume) {
        activity.onVolumeChanged(volume);
    }
}
