/*
 * Click handler that dismisses the ExtraKeyPopup it was made for. Instances come only from create,
 * because the constructor is private, and the clicked view is not used.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class ACRCExtraKeyPopupDismissListener implements View.OnClickListener {
    private final ACRCActivityKKV52.ExtraKeyPopup dialog;

    private ACRCExtraKeyPopupDismissListener(ACRCActivityKKV52.ExtraKeyPopup dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ACRCActivityKKV52.ExtraKeyPopup dialog) {
        return new ACRCExtraKeyPopupDismissListener(dialog);
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
