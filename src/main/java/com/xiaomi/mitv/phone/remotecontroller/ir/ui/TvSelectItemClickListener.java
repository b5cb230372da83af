/*
 * Item click listener for the TV list. It passes the tapped row position to
 * TvSelectPopup.dispatchTvSelected, which notifies the popup's callback and then dismisses it. A
 * position equal to the device count is the trailing add-new-TV row.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;
import android.widget.AdapterView;

final class TvSelectItemClickListener implements AdapterView.OnItemClickListener {
    private final TvSelectPopup popup;

    private TvSelectItemClickListener(TvSelectPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TvSelectPopup.dispatchTvSelected(popup, position);
    }

    public static AdapterView.OnItemClickListener create(TvSelectPopup a) {
        return new TvSelectItemClickListener(a);
    }
}
