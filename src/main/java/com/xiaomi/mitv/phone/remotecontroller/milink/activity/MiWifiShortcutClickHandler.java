/*
 * Click listener that calls the activity's showShortcutPopup on each click; the clicked view is
 * not passed on.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiWifiShortcutClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiShortcutClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiShortcutClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.showShortcutPopup();
    }
}
