/*
 * Click handler built by create that calls channelDown on the stored IPTVRCActivityV5 for every
 * click. The clicked view is not used.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class IptvChannelDownClickListener implements View.OnClickListener {
    private final IPTVRCActivityV5 activity;


    private IptvChannelDownClickListener(IPTVRCActivityV5 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IPTVRCActivityV5 activity) {
        return new IptvChannelDownClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.channelDown();
    }
}
