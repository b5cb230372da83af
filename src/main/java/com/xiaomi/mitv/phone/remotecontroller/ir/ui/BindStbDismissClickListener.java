/*
 * Click listener set on the BindStbPopup content root. A tap anywhere on the full-screen view that
 * no child consumes closes the popup. Only create can be called from outside this class.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class BindStbDismissClickListener implements View.OnClickListener {
    private final BindStbPopup popup;

    private BindStbDismissClickListener(BindStbPopup bindStbPopup) {
        this.popup = bindStbPopup;
    }

    public static View.OnClickListener create(BindStbPopup bindStbPopup) {
        return new BindStbDismissClickListener(bindStbPopup);
    }

    private static View.OnClickListener newInstance(BindStbPopup bindStbPopup) {
        return new BindStbDismissClickListener(bindStbPopup);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.popup.dismiss();
    }
}
