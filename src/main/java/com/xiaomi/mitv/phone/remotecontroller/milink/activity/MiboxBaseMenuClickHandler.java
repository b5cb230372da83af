/*
 * Click listener that sends the menu key through MiboxBaseRCActivity's sendMenuKey on each click,
 * whichever attached view was pressed.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiboxBaseMenuClickHandler implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseMenuClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseMenuClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendMenuKey();
    }
}
