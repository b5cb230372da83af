/*
 * Dismiss listener that reports the closing of a PopupWindow to MilinkControlPanel.onPadDismiss
 * with the panel given to create.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.widget.PopupWindow;

final class PadDismissListener implements PopupWindow.OnDismissListener {
    private final MilinkControlPanel mAirkanUi;

    private PadDismissListener(MilinkControlPanel ui) {
        mAirkanUi = ui;
    }

    @Override
    public final void onDismiss() {
        MilinkControlPanel.onPadDismiss(mAirkanUi);
    }

    public static PopupWindow.OnDismissListener create(MilinkControlPanel ui) {
        return new PadDismissListener(ui);
    }
}
