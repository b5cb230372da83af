package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * A click only calls dismissShortcutPopup on the bound activity; the clicked view is not used.
 */
final class MiWifiMenuClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiMenuClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiMenuClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.dismissShortcutPopup();
    }
}
