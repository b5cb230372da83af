/*
 * Click listener that sends the menu key through the bound activity's sendMenuKey on each click,
 * whichever attached view was pressed.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiWifiMenuKeyClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiMenuKeyClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiMenuKeyClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendMenuKey();
    }
}
