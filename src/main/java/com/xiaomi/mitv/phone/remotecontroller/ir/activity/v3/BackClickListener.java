package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Back button on the box page. Each click sends the "back" key through the activity's remoteDevice.
 */
final class BackClickListener implements View.OnClickListener {
    private final BoxRCIRActivityV3 activity;

    private BackClickListener(BoxRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BoxRCIRActivityV3 activity) {
		return new BackClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.remoteDevice.sendKey("back");
    }
}
