package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * A click sends the back key through the bound activity, the same call MiboxBaseBackKeyClickHandler
 * makes.
 */
final class MiWifiBackKeyClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiBackKeyClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiBackKeyClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendBackKey();
    }
}
