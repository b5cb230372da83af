package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class GamePadMilinkActivity$8 implements android.view.View.OnClickListener
{

    final GamePadMilinkActivity activity;

    GamePadMilinkActivity$8(GamePadMilinkActivity Activity)
    {
        this.activity=Activity;
    }

    @Override
    public final void onClick(View view)
    {
        // The code depends on switchOn, matching the menu/select icon pair. Without a controller
        // nothing is sent.
        int i = 82;
        if(activity.switchOn)
            i = 109;
        if(activity.rcController != null)
            activity.rcController.sendKey(i);

    }
}
