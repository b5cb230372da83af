/*
 * Click handler for the B button: the key depends on the activity's switchOn flag at click time,
 * gamepad B when set and Enter when cleared.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.remote.RemoteKeySender;

final class GamePadBButtonClickListener implements View.OnClickListener {

    final GamePadMilinkActivity activity;

    GamePadBButtonClickListener(GamePadMilinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int keyCode;
        if (activity.switchOn) {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
        } else {
            keyCode = KeyEvent.KEYCODE_ENTER;
        }

        // Fetched on every click, so a sender assigned later is picked up; while it is null the
        // press is dropped.
        RemoteKeySender rcController = this.activity.rcController;
        if (rcController != null) {
            rcController.sendKey(keyCode);
        }

    }
}
