package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * A click sends the menu key through the bound activity; the clicked view is not passed on.
 */
final class MiWifiHomeClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiHomeClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiHomeClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendMenuKey();
    }
}
