package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Volume up button on the box page. Each click sends "vol+" through the activity's remoteDevice.
 */
final class VolumeUpClickListener implements View.OnClickListener {
    private final BoxRCIRActivityV3 activity;

    private VolumeUpClickListener(BoxRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BoxRCIRActivityV3 activity) {
		return new VolumeUpClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.remoteDevice.sendKey("vol+");
    }
}
