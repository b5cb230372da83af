package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Volume up click listener for MiLinkRCIRActivityV3. It holds only the activity and forwards every
 * click to sendVolumeUpKey.
 */
final class MiLinkVolumeUpClickListener implements View.OnClickListener {
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkVolumeUpClickListener(MiLinkRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 activity) {
		return new MiLinkVolumeUpClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.sendVolumeUpKey();
    }
}
