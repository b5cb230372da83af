/*
 * Click listener that dismisses the DpadModePopup it was made for. The popup sets it on its
 * full-screen content view, so taps that reach that view close it without picking a mode.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.view.View;

final class PopupDismissClickListener implements View.OnClickListener {

    private final DpadModePopup popup;

    private PopupDismissClickListener(DpadModePopup popup) {
        this.popup = popup;
    }

    public static View.OnClickListener create(DpadModePopup popup) {
        return new PopupDismissClickListener(popup);
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
