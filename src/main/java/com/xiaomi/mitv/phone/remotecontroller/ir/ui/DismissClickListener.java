package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private final TvSelectPopup popup;

    private DismissClickListener(TvSelectPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
    }

    public static View.OnClickListener create(TvSelectPopup a) {
        return new DismissClickListener(a);
    }
}
