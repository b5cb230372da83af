/*
 * Forwards a tapped row to BindStbPopup.selectAndDismiss.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item listener that reports the clicked row through BindStbPopup.selectAndDismiss.
 */
final class BindStbItemClickListener implements AdapterView.OnItemClickListener {
    private final BindStbPopup popup;

    private BindStbItemClickListener(BindStbPopup bindStbPopup) {
        this.popup = bindStbPopup;
    }

    public static AdapterView.OnItemClickListener create(BindStbPopup bindStbPopup) {
        return new BindStbItemClickListener(bindStbPopup);
    }

    private static AdapterView.OnItemClickListener newInstance(BindStbPopup bindStbPopup) {
        return new BindStbItemClickListener(bindStbPopup);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is passed on, not a device id. Positions at or beyond the device count
        // belong to the two extra add rows, so a callback must treat the value as a row index.
        BindStbPopup.selectAndDismiss(this.popup, i);
    }
}
