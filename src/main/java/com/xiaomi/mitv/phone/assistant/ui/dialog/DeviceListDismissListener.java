/*
 * Dismiss listener that calls back into its DeviceListPopup to take the dim overlay off the
 * activity's decor view whenever the popup closes, whatever closed it.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.widget.PopupWindow;

final class DeviceListDismissListener implements PopupWindow.OnDismissListener {

    private final DeviceListPopup popup;

    private DeviceListDismissListener(DeviceListPopup popup) {
        this.popup = popup;
    }

    public static PopupWindow.OnDismissListener create(DeviceListPopup popup) {
        return new DeviceListDismissListener(popup);
    }

    @Override
    public void onDismiss() {
        popup.removeDim();
    }
}
