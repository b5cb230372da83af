package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


/**
 * Click listener that ignores the clicked view and opens the privacy policy of the activity given at
 * creation. Each create call returns a new instance.
 */
final class LegalTermsAgreeListener implements View.OnClickListener {
    private final LegalTermsActivity activity;

    private LegalTermsAgreeListener(LegalTermsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LegalTermsActivity activity) {
        return new LegalTermsAgreeListener(activity);
    }

    private static View.OnClickListener createCopy(LegalTermsActivity activity) {
        return new LegalTermsAgreeListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.openPrivacyPolicy();
    }
}
