package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Option click listener for MiLinkRCIRActivityV3. It holds only the activity and forwards every
 * click to openDeviceSelect.
 */
final class MiLinkOptionClickListener implements View.OnClickListener {
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkOptionClickListener(MiLinkRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 activity) {
		return new MiLinkOptionClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.openDeviceSelect();
    }
}
