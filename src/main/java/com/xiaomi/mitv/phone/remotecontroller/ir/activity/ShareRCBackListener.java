/*
 * Routes a view click to ShareRCActivity.onBackPressed, so a tap runs the activity's back-key
 * handling. The activity is held from construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class ShareRCBackListener implements View.OnClickListener {
    private final ShareRCActivity activity;

    ShareRCBackListener(final ShareRCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onBackPressed();
    }

    private static View.OnClickListener create(final ShareRCActivity activity) {
        return new ShareRCBackListener(activity);
    }
}
