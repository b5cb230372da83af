/*
 * Popup dismiss listener: each time the PopupWindow it is set on closes, the activity's
 * dismissShortcutPopup runs with no arguments.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.widget.PopupWindow;

final class MiboxBaseDismissListener implements PopupWindow.OnDismissListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseDismissListener(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static PopupWindow.OnDismissListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseDismissListener(activity);
    }

    @Override
    public final void onDismiss() {
        activity.dismissShortcutPopup();
    }
}
