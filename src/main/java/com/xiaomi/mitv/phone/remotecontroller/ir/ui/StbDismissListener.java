/*
 * Passes every PopupWindow dismissal of StbSelectPopup to its static onPopupDismissed. Row taps,
 * the back key and taps outside the rows all end there, so backdrop removal and listener
 * notification live in one place.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.widget.PopupWindow;

/**
 * Dismiss listener that runs StbSelectPopup.onPopupDismissed, which removes the backdrop and fires the
 * one-shot listener.
 */
final class StbDismissListener implements PopupWindow.OnDismissListener {
    private final StbSelectPopup popup;

    private StbDismissListener(StbSelectPopup stbSelectPopup) {
        this.popup = stbSelectPopup;
    }

    public static PopupWindow.OnDismissListener create(StbSelectPopup stbSelectPopup) {
        return new StbDismissListener(stbSelectPopup);
    }

    private static PopupWindow.OnDismissListener newInstance(StbSelectPopup stbSelectPopup) {
        return new StbDismissListener(stbSelectPopup);
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        StbSelectPopup.onPopupDismissed(this.popup);
    }
}
