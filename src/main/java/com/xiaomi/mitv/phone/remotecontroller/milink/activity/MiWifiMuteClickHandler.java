package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * Each click calls toggleMuteOnClick; the clicked view is not passed on, so one instance cannot
 * tell buttons apart.
 */
final class MiWifiMuteClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiMuteClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiMuteClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.toggleMuteOnClick();
    }
}
