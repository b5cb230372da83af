/*
 * Makes the home view's left button act like the back key by calling onBackPressed on its
 * activity.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class HomeBackClickListener implements View.OnClickListener {
    final AssistantHomeActivity activity;

    HomeBackClickListener(AssistantHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
