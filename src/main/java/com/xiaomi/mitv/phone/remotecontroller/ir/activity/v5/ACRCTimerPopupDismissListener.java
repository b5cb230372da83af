/*
 * Click handler that dismisses the TimerPopup passed to its constructor on every click, whichever
 * view was clicked.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class ACRCTimerPopupDismissListener implements View.OnClickListener {
    private final ACRCActivityKKV52.TimerPopup dialog;

    ACRCTimerPopupDismissListener(ACRCActivityKKV52.TimerPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
