package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Device select click listener for MiLinkRCIRActivityV3. It holds only the activity and forwards every
 * click to openDeviceSelect.
 */
final class MiLinkDeviceSelectClickListener implements View.OnClickListener {
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkDeviceSelectClickListener(MiLinkRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 activity) {
		return new MiLinkDeviceSelectClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.openDeviceSelect();
    }
}
