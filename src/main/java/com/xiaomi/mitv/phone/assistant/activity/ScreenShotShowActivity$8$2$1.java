package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.Toast;

/**
 * Shows the login-failure toast by way of runOnUiThread.
 */
final class ScreenShotShowActivity$8$2$1 implements Runnable {
    ScreenShotShowActivity$8$2$1(ScreenShotShowActivity$8$2 callback)
    {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Toast.makeText(callback.clickListener.outer.getBaseContext(),"登录失败",Toast.LENGTH_SHORT).show();
    }

    final ScreenShotShowActivity$8$2 callback;
}
