/*
 * Confirm-dialog listener that passes the dialog's two flags, confirmed and checked, unchanged and
 * in that order to the privacy activity's handleAgreementChoice.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog.ConfirmDialogListener;

final class PrivacyPolicyListener implements ConfirmDialogListener {
    private final PrivacyActivity activity;

    PrivacyPolicyListener(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    private static ConfirmDialogListener create(PrivacyActivity privacyActivity) {
        return new PrivacyPolicyListener(privacyActivity);
    }

    private static ConfirmDialogListener createDefault(PrivacyActivity privacyActivity) {
        return new PrivacyPolicyListener(privacyActivity);
    }

    @Override
    public final void onResult(boolean confirmed, boolean checked) {
        // The order matters, because swapping the arguments would hand the checked flag to the
        // activity as the confirm result.
        this.activity.handleAgreementChoice(confirmed, checked);
    }
}
