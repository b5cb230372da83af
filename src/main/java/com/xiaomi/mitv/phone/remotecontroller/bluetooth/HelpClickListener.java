/*
 * Click listener for the help action: each click calls the activity's openRemotePanel, which
 * records a "panel" page event and then starts login.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {

    private final MiBtrcActivity activity;

    private HelpClickListener(MiBtrcActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiBtrcActivity activity) {
        return new HelpClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.openRemotePanel();
    }

}
