/*
 * Sends each click on its view to ControllerSelectActivity.handleItemClick; which item was clicked
 * is not passed along.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class ControllerSelectItemListener implements View.OnClickListener {
    private final ControllerSelectActivity activity;

    @Override
    public final void onClick(View view) {
        // The view argument is dropped, so handleItemClick must work from the activity's own
        // state.
        this.activity.handleItemClick();
    }

    private ControllerSelectItemListener(ControllerSelectActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ControllerSelectActivity activity) {
        return new ControllerSelectItemListener(activity);
    }

    private static View.OnClickListener newInstance(ControllerSelectActivity activity) {
        return new ControllerSelectItemListener(activity);
    }
}
