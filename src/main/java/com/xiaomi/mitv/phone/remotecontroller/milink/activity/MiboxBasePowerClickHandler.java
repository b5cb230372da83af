/*
 * Click listener that calls MiboxBaseRCActivity's onPowerClick on each click; the clicked view is
 * not passed on.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiboxBasePowerClickHandler implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBasePowerClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBasePowerClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.onPowerClick();
    }
}
