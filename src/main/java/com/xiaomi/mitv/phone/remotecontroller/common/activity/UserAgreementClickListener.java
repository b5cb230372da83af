package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


/**
 * Click listener that ignores the clicked view and opens the user agreement of the activity given at
 * creation. Each create call returns a fresh instance.
 */
final class UserAgreementClickListener implements View.OnClickListener {
    private final LegalTermsActivity activity;

    private UserAgreementClickListener(LegalTermsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LegalTermsActivity activity) {
        return new UserAgreementClickListener(activity);
    }

    private static View.OnClickListener createCopy(LegalTermsActivity activity) {
        return new UserAgreementClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.openUserAgreement();
    }
}
