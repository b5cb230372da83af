/*
 * Click listener that dismisses the DeviceListPopup it was made for. The popup sets it on its
 * full-screen content view, so taps that reach that view close the popup.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.view.View;

final class DeviceListCloseListener implements View.OnClickListener {

    private final DeviceListPopup popup;

    private DeviceListCloseListener(DeviceListPopup popup) {
        this.popup = popup;
    }

    public static View.OnClickListener create(DeviceListPopup popup) {
        return new DeviceListCloseListener(popup);
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
