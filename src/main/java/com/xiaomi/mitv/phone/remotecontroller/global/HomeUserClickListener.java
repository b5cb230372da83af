/*
 * Turns a click on any view into a call to the owning HomeActivity's openUser.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeUserClickListener implements View.OnClickListener {

    private final HomeActivity owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeUserClickListener(HomeActivity activity) {
        owner = activity;
    }

    public static View.OnClickListener create(HomeActivity activity) {
        return new HomeUserClickListener(activity);
    }

    private static View.OnClickListener newInstance(HomeActivity activity) {
        return new HomeUserClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is ignored, so every view this is attached to leads to the same action.
        owner.openUser();
    }
}
