package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Menu button on the box page. Each click sends the "menu" key through the activity's remoteDevice.
 */
final class MenuClickListener implements View.OnClickListener {
    private final BoxRCIRActivityV3 activity;

    private MenuClickListener(BoxRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BoxRCIRActivityV3 activity) {
		return new MenuClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.remoteDevice.sendKey("menu");
    }
}
