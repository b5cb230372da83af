/*
 * Click listener on the StbSelectPopup root view that closes the popup when a tap lands outside
 * the rows, since each row's content group takes its own clicks. The null and isShowing checks
 * make a tap after dismissal, or on a popup that was never built, do nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class StbOutsideClickListener implements View.OnClickListener {
    private final StbSelectPopup popup;

    StbOutsideClickListener(StbSelectPopup stbSelectPopup) {
        this.popup = stbSelectPopup;
    }

    private static View.OnClickListener create(StbSelectPopup stbSelectPopup) {
        return new StbOutsideClickListener(stbSelectPopup);
    }

    private static View.OnClickListener newInstance(StbSelectPopup stbSelectPopup) {
        return new StbOutsideClickListener(stbSelectPopup);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StbSelectPopup stbSelectPopup = this.popup;
        if (stbSelectPopup.popupWindow != null && stbSelectPopup.popupWindow.isShowing()) {
            stbSelectPopup.popupWindow.dismiss();
        }
    }
}
