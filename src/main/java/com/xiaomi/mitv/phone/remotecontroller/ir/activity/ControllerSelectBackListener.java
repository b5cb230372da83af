/*
 * Makes a clicked view act like the back action by calling ControllerSelectActivity.onBackPressed.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class ControllerSelectBackListener implements View.OnClickListener {
    private final ControllerSelectActivity activity;

    @Override
    public final void onClick(View view) {
        // Going through onBackPressed rather than finishing directly means any back handling the
        // activity overrides also runs for this click.
        this.activity.onBackPressed();
    }

    private ControllerSelectBackListener(ControllerSelectActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ControllerSelectActivity activity) {
        return new ControllerSelectBackListener(activity);
    }

    private static View.OnClickListener newInstance(ControllerSelectActivity activity) {
        return new ControllerSelectBackListener(activity);
    }
}
