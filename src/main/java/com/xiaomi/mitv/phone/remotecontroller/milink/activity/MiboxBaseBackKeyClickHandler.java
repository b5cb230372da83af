/*
 * Click listener that sends the back key through MiboxBaseRCActivity's sendBackKey on every click,
 * ignoring which view fired.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiboxBaseBackKeyClickHandler implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseBackKeyClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseBackKeyClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendBackKey();
    }
}
