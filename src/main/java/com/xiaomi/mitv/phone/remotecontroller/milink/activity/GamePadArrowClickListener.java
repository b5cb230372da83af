/*
 * Click listener attached to the connected-device arrow image; it keeps the activity reference,
 * and its click handler runs no statements.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class GamePadArrowClickListener implements android.view.View.OnClickListener {

    final GamePadMilinkActivity activity;

    GamePadArrowClickListener(GamePadMilinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }
}
