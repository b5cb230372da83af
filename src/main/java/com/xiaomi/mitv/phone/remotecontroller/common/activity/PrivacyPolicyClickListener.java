package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


/**
 * Click listener that ignores the clicked view and opens the privacy policy of the activity given at
 * creation. Each create call returns a new instance.
 */
final class PrivacyPolicyClickListener implements View.OnClickListener {
    private final LegalTermsActivity activity;

    private PrivacyPolicyClickListener(LegalTermsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LegalTermsActivity activity) {
        return new PrivacyPolicyClickListener(activity);
    }

    private static View.OnClickListener createCopy(LegalTermsActivity activity) {
        return new PrivacyPolicyClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.openPrivacyPolicy();
    }
}
