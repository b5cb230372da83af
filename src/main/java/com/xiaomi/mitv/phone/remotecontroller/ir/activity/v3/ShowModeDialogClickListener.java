/*
 * Listener for the title action on the box page. It holds only the activity, and each click opens
 * the d-pad mode popup through showDpadModeDialog.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

final class ShowModeDialogClickListener implements View.OnClickListener {
    private final BoxRCIRActivityV3 activity;

    private ShowModeDialogClickListener(BoxRCIRActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BoxRCIRActivityV3 activity) {
		return new ShowModeDialogClickListener(activity);
	}

    @Override
    public final void onClick(View view) {
        this.activity.showDpadModeDialog();
    }
}
