package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Power click listener for MiLinkRCIRActivityV3. It holds only the activity and forwards every
 * click to sendPowerKey.
 */
final class MiLinkPowerClickListener implements View.OnClickListener {
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkPowerClickListener(MiLinkRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 activity) {
		return new MiLinkPowerClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.sendPowerKey();
    }
}
