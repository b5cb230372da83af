package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class GamePadMilinkActivity$7 implements android.view.View.OnClickListener {

    final GamePadMilinkActivity activity;

    GamePadMilinkActivity$7(GamePadMilinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }
}
