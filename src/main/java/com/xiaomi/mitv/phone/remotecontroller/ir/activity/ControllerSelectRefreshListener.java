/*
 * Sends each click on its view to ControllerSelectActivity.handleRefresh, carrying no data from
 * the click.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class ControllerSelectRefreshListener implements View.OnClickListener {
    private final ControllerSelectActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.handleRefresh();
    }

    private ControllerSelectRefreshListener(ControllerSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * A new listener per call, bound to the given activity; the private constructor makes this the
     * outside entry point.
     */
    public static View.OnClickListener create(ControllerSelectActivity activity) {
        return new ControllerSelectRefreshListener(activity);
    }

    private static View.OnClickListener newInstance(ControllerSelectActivity activity) {
        return new ControllerSelectRefreshListener(activity);
    }
}
