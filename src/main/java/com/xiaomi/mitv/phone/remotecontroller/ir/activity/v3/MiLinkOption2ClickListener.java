package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Second option click listener for MiLinkRCIRActivityV3. It holds only the activity and forwards
 * every click to showDpadModeSelector.
 */
final class MiLinkOption2ClickListener implements View.OnClickListener {
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkOption2ClickListener(MiLinkRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 activity) {
		return new MiLinkOption2ClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.showDpadModeSelector();
    }
}
