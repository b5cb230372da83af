/*
 * Popup dismiss listener that calls the activity's dismissPopup each time the popup window it is
 * attached to is dismissed.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.widget.PopupWindow;

final class DismissPopupListener implements PopupWindow.OnDismissListener {
    private final HoriWidgetMainActivityV2 activity;

    private DismissPopupListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        this.activity = horiWidgetMainActivityV2;
    }

    public static PopupWindow.OnDismissListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new DismissPopupListener(horiWidgetMainActivityV2);
    }

    private static PopupWindow.OnDismissListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new DismissPopupListener(horiWidgetMainActivityV2);
    }

    @Override
    public final void onDismiss() {
        this.activity.dismissPopup();
    }
}
