package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Power button on the box page. Each click sends the "power" key through the activity's remoteDevice.
 */
final class PowerClickListener implements View.OnClickListener {
    private final BoxRCIRActivityV3 activity;

    private PowerClickListener(BoxRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BoxRCIRActivityV3 activity) {
		return new PowerClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.remoteDevice.sendKey("power");
    }
}
