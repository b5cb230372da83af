/*
 * Routes key events from a popup's view to the static EditDeviceActivity.onPopupKey together with
 * that popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

final class EditDevicePopupKeyListener implements View.OnKeyListener {
    private final PopupWindow popupWindow;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // The view is dropped and the boolean returned as is; under View.OnKeyListener true
        // consumes the key, false lets the view handle it.
        return EditDeviceActivity.onPopupKey(this.popupWindow, keyCode, event);
    }

    private EditDevicePopupKeyListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public static View.OnKeyListener create(PopupWindow popupWindow) {
        return new EditDevicePopupKeyListener(popupWindow);
    }

    private static View.OnKeyListener newInstance(PopupWindow popupWindow) {
        return new EditDevicePopupKeyListener(popupWindow);
    }
}
