/*
 * Handles a click by calling the static EditDeviceActivity.dismissPopup on the stored PopupWindow;
 * no activity instance is involved.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;
import android.widget.PopupWindow;

final class EditDevicePopupDismissListener implements View.OnClickListener {
    private final PopupWindow popupWindow;

    @Override
    public final void onClick(View view) {
        // Static call: the listener depends only on the popup, so it can be built without a
        // reference to the activity.
        EditDeviceActivity.dismissPopup(this.popupWindow);
    }

    private EditDevicePopupDismissListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public static View.OnClickListener create(PopupWindow popupWindow) {
        return new EditDevicePopupDismissListener(popupWindow);
    }

    private static View.OnClickListener newInstance(PopupWindow popupWindow) {
        return new EditDevicePopupDismissListener(popupWindow);
    }
}
