/*
 * Click listener that calls the activity's clearShortcutPopup on each click, without using the
 * clicked view.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiWifiShortcutClearClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiShortcutClearClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiShortcutClearClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.clearShortcutPopup();
    }
}
