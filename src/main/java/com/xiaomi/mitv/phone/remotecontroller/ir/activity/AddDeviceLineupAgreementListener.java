/*
 * Turns a ConfirmDialog answer into a handleLineupAgreement call on AddDeviceActivityV52, keeping
 * no state other than the activity supplied at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

/**
 * Routes the lineup agreement dialog result to the activity; AddDeviceBrandAgreementListener does the same for
 * the brand agreement.
 */
final class AddDeviceLineupAgreementListener implements ConfirmDialog.ConfirmDialogListener {
    private final AddDeviceActivityV52 activity;

    @Override
    public final void onResult(boolean confirmed, boolean checked) {
        // Forwards confirmed then checked exactly as received, so the activity sees the dialog's
        // two answers without any filtering or translation here.
        this.activity.handleLineupAgreement(confirmed, checked);
    }

    AddDeviceLineupAgreementListener(AddDeviceActivityV52 activity) {
        this.activity = activity;
    }

    private static ConfirmDialog.ConfirmDialogListener create(AddDeviceActivityV52 activity) {
        return new AddDeviceLineupAgreementListener(activity);
    }

    private static ConfirmDialog.ConfirmDialogListener newInstance(AddDeviceActivityV52 activity) {
        return new AddDeviceLineupAgreementListener(activity);
    }
}
