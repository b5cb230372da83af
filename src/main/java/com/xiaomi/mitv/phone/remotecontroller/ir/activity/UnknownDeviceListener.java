/*
 * Bridges a ConfirmDialog answer to an UnknownDeviceActivity.AgreementCallback, so any implementer
 * of that type can receive it, not only one activity class.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

final class UnknownDeviceListener implements ConfirmDialog.ConfirmDialogListener {
    private final UnknownDeviceActivity.AgreementCallback activity;

    @Override
    public final void onResult(boolean confirmed, boolean checked) {
        // Both flags pass through in dialog order; the field is named activity but holds any
        // AgreementCallback.
        this.activity.onAgreementResult(confirmed, checked);
    }

    UnknownDeviceListener(UnknownDeviceActivity.AgreementCallback activity) {
        this.activity = activity;
    }

    private static ConfirmDialog.ConfirmDialogListener create(UnknownDeviceActivity.AgreementCallback activity) {
        return new UnknownDeviceListener(activity);
    }

    private static ConfirmDialog.ConfirmDialogListener newInstance(UnknownDeviceActivity.AgreementCallback activity) {
        return new UnknownDeviceListener(activity);
    }
}
