/*
 * Opens AssistantSearchActivity from the home activity with an explicit intent, starting one for
 * each click on the home view's right button.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.view.View;

final class HomeSearchClickListener implements View.OnClickListener {
    final AssistantHomeActivity activity;

    HomeSearchClickListener(AssistantHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, AssistantSearchActivity.class);
        this.activity.startActivity(intent);
    }
}
