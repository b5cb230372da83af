/*
 * Click listener that asks the activity to dismiss all its panels on any click. It does not
 * examine the clicked view, so one instance behaves the same whichever view it is attached to.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.view.View;

final class DismissPanelsClickListener implements View.OnClickListener {
    private final HoriWidgetMainActivityV2 activity;

    /**
     * Package-private constructor; the private factories build the same object.
     */
    DismissPanelsClickListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        this.activity = horiWidgetMainActivityV2;
    }

    private static View.OnClickListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new DismissPanelsClickListener(horiWidgetMainActivityV2);
    }

    private static View.OnClickListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new DismissPanelsClickListener(horiWidgetMainActivityV2);
    }

    @Override
    public final void onClick(View view) {
        this.activity.dismissAllPanels();
    }
}
