/*
 * Sends a click on any view it is attached to into HomeActivity.openUser, ignoring which view was
 * clicked; the private constructor leaves create as the way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeOtherClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    private HomeOtherClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(HomeActivity activity) {
        return new HomeOtherClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.openUser();
    }
}
