/*
 * Calls EditDeviceActivity.deleteDevice with the PopupWindow this listener was built for, giving
 * the handler access to that popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;
import android.widget.PopupWindow;

final class EditDevicePopupClickListener implements View.OnClickListener {
    private final EditDeviceActivity activity;
    /**
     * The popup tied to the clicked control; kept here because onClick's view argument is not
     * forwarded.
     */
    private final PopupWindow popupWindow;

    @Override
    public final void onClick(View view) {
        this.activity.deleteDevice(this.popupWindow);
    }

    private EditDevicePopupClickListener(EditDeviceActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    /**
     * Each call makes a new listener; one is needed per popup, since the popup is fixed at
     * construction.
     */
    public static View.OnClickListener create(EditDeviceActivity activity, PopupWindow popupWindow) {
        return new EditDevicePopupClickListener(activity, popupWindow);
    }

    private static View.OnClickListener newInstance(EditDeviceActivity activity, PopupWindow popupWindow) {
        return new EditDevicePopupClickListener(activity, popupWindow);
    }
}
