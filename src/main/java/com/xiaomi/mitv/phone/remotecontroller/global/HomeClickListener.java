/*
 * Turns a click into a start of AddDeviceActivityV52 with an explicit intent from the given
 * HomeActivity; the view clicked is ignored, and the private constructor leaves create as the only
 * way to get one.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    private HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(HomeActivity activity) {
        return new HomeClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        this.activity.startActivity(new android.content.Intent(this.activity, com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52.class));
    }
}
