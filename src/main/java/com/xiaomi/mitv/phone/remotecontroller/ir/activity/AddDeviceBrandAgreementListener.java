/*
 * Adapts a ConfirmDialog answer into a handleBrandAgreement call on AddDeviceActivityV52, passing
 * both flags through unchanged and keeping no state besides the activity it was built with.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

/**
 * Routes the brand agreement dialog result to the activity; AddDeviceLineupAgreementListener does the same for
 * the lineup agreement.
 */
final class AddDeviceBrandAgreementListener implements ConfirmDialog.ConfirmDialogListener {
    private final AddDeviceActivityV52 activity;

    @Override
    public final void onResult(boolean confirmed, boolean checked) {
        // Both booleans go out in the order the dialog supplies them; swapping them would mix up
        // the confirmed and checked answers.
        this.activity.handleBrandAgreement(confirmed, checked);
    }

    AddDeviceBrandAgreementListener(AddDeviceActivityV52 activity) {
        this.activity = activity;
    }

    private static ConfirmDialog.ConfirmDialogListener create(AddDeviceActivityV52 activity) {
        return new AddDeviceBrandAgreementListener(activity);
    }

    private static ConfirmDialog.ConfirmDialogListener newInstance(AddDeviceActivityV52 activity) {
        return new AddDeviceBrandAgreementListener(activity);
    }
}
