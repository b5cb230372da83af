/*
 * Forwards clicks to ShareRCListActivity.onTabClick and, unlike most listeners here, passes the
 * clicked view so the activity can tell which one fired.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class ShareRCListClickListener implements View.OnClickListener {
    private final ShareRCListActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onTabClick(view);
    }

    private ShareRCListClickListener(ShareRCListActivity activity) {
        this.activity = activity;
    }

    /**
     * A new listener per call; one instance can serve several views, since the view arrives with
     * each click.
     */
    public static View.OnClickListener create(ShareRCListActivity activity) {
        return new ShareRCListClickListener(activity);
    }

    private static View.OnClickListener newInstance(ShareRCListActivity activity) {
        return new ShareRCListClickListener(activity);
    }
}
