/*
 * Click handler for the Select image: starts from the Menu key, replaces it with the gamepad
 * Select key when switchOn is set, then sends it if the activity's remote sender exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.KeyEvent;
import android.view.View;

final class GamePadSelectClickListener implements android.view.View.OnClickListener
{

    final GamePadMilinkActivity activity;

    GamePadSelectClickListener(GamePadMilinkActivity Activity)
    {
        this.activity=Activity;
    }

    @Override
    public final void onClick(View view)
    {
        int keyCode = KeyEvent.KEYCODE_MENU;
        if(activity.switchOn)
            keyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
        if(activity.rcController != null)
            activity.rcController.sendKey(keyCode);

    }
}
