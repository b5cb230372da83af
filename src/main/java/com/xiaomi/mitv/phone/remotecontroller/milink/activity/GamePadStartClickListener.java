/*
 * Click handler for the Start image: sends the gamepad Start key while switchOn is set and the
 * Home key otherwise, and skips the send when the activity's remote sender is null.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.KeyEvent;
import android.view.View;

final class GamePadStartClickListener implements android.view.View.OnClickListener
{

    final GamePadMilinkActivity activity;

    GamePadStartClickListener(GamePadMilinkActivity Activity)
    {
        this.activity=Activity;
    }

    @Override
    public final void onClick(View view)
    {
        int keyCode;
        if(activity.switchOn)
            keyCode = KeyEvent.KEYCODE_BUTTON_START;
        else
            keyCode = KeyEvent.KEYCODE_HOME;
        if(activity.rcController != null)
            activity.rcController.sendKey(keyCode);

    }
}
