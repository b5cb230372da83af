package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * D-pad mode click listener for MiLinkRCIRActivityV3. It holds only the activity and forwards
 * every click to showDpadModeSelector.
 */
final class MiLinkDpadModeClickListener implements View.OnClickListener {
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkDpadModeClickListener(MiLinkRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 activity) {
		return new MiLinkDpadModeClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.showDpadModeSelector();
    }
}
