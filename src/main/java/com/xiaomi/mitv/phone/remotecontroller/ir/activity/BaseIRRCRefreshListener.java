/*
 * Sends clicks on the view it is attached to into BaseIRRCActivityV3.handleRefresh; the clicked
 * view is not passed on.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class BaseIRRCRefreshListener implements View.OnClickListener {
    private final BaseIRRCActivityV3 activity;

    @Override
    public final void onClick(View view) {
        this.activity.handleRefresh();
    }

    private BaseIRRCRefreshListener(BaseIRRCActivityV3 activity) {
        this.activity = activity;
    }

    /**
     * Returns a new instance per call, bound to the given activity; nothing is cached or shared
     * between listeners.
     */
    public static View.OnClickListener create(BaseIRRCActivityV3 activity) {
        return new BaseIRRCRefreshListener(activity);
    }

    private static View.OnClickListener newInstance(BaseIRRCActivityV3 activity) {
        return new BaseIRRCRefreshListener(activity);
    }
}
