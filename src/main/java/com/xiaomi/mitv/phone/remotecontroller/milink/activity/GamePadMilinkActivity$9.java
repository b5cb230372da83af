package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.KeyEvent;
import android.view.View;

final class GamePadMilinkActivity$9 implements android.view.View.OnClickListener
{

    final GamePadMilinkActivity activity;

    GamePadMilinkActivity$9(GamePadMilinkActivity Activity)
    {
        this.activity=Activity;
    }

    @Override
    public final void onClick(View view)
    {
        int i;
        // The code depends on switchOn, matching the home/start icon pair. Without a controller
        // nothing is sent.
        if(activity.switchOn)
            i = 108;
        else
            i = KeyEvent.KEYCODE_HOME;
        if(activity.rcController != null)
            activity.rcController.sendKey(i);

    }
}
