package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * A click sends the back key through the bound activity, the same call MiboxBaseClickHandler
 * makes.
 */
final class MiWifiInputClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiInputClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiInputClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendBackKey();
    }
}
