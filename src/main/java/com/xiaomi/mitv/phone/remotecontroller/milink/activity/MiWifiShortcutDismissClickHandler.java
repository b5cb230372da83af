package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * A click only calls dismissShortcutPopup on the bound activity; the clicked view is not used.
 */
final class MiWifiShortcutDismissClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiShortcutDismissClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiShortcutDismissClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.dismissShortcutPopup();
    }
}
