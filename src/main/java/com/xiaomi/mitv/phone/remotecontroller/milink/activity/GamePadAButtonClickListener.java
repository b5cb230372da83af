/*
 * Click handler for the A button: sends the gamepad A key while the activity's switchOn flag is
 * set and the Back key otherwise, through the activity's remote key sender.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.remote.RemoteKeySender;

final class GamePadAButtonClickListener implements View.OnClickListener {

    final GamePadMilinkActivity activity;

    GamePadAButtonClickListener(GamePadMilinkActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        int keyCode;
        if (activity.switchOn) {
            keyCode = KeyEvent.KEYCODE_BUTTON_A;
        } else {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        // Read at each click, so a sender assigned after wiring is used; a null sender drops the
        // press.
        RemoteKeySender rcController = activity.rcController;
        if (rcController != null) {
            rcController.sendKey(keyCode);
        }
    }
}
