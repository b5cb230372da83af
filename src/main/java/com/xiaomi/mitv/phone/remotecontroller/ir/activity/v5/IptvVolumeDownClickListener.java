/*
 * Click handler built by create that calls volumeDown on the stored IPTVRCActivityV5 for every
 * click. The clicked view is not used.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class IptvVolumeDownClickListener implements View.OnClickListener {
    private final IPTVRCActivityV5 activity;

    private IptvVolumeDownClickListener(IPTVRCActivityV5 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IPTVRCActivityV5 activity) {
        return new IptvVolumeDownClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.volumeDown();
    }
}
