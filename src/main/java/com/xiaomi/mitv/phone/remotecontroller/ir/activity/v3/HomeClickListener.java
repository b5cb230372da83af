package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Home button on the box page. Each click sends the "home" key through the activity's remoteDevice.
 */
final class HomeClickListener implements View.OnClickListener {
    private final BoxRCIRActivityV3 activity;

    private HomeClickListener(BoxRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BoxRCIRActivityV3 activity) {
		return new HomeClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.remoteDevice.sendKey("home");
    }
}
