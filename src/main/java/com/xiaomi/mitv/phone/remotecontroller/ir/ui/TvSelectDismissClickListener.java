/*
 * Click listener that dismisses the given TvSelectPopup on any tap. TvSelectPopup sets it on its
 * full-screen content view, so a tap on the backdrop closes the popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class TvSelectDismissClickListener implements View.OnClickListener {
    private final TvSelectPopup popup;

    private TvSelectDismissClickListener(TvSelectPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
    }

    public static View.OnClickListener create(TvSelectPopup a) {
        return new TvSelectDismissClickListener(a);
    }
}
