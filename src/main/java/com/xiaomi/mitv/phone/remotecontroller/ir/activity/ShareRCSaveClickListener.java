/*
 * Runs ShareRCActivity.saveShare on each view click. The activity is held from the package-private
 * constructor for the listener's lifetime.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class ShareRCSaveClickListener implements View.OnClickListener {
    private final ShareRCActivity activity;

    ShareRCSaveClickListener(final ShareRCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.saveShare();
    }

    private static View.OnClickListener create(final ShareRCActivity activity) {
        return new ShareRCSaveClickListener(activity);
    }
}
