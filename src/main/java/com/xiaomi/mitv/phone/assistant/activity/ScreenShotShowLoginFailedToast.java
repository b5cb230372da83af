/*
 * Runnable posted to the UI thread that shows the login-failed toast, using the activity base
 * context reached through its callback's listener.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.Toast;

final class ScreenShotShowLoginFailedToast implements Runnable {
    ScreenShotShowLoginFailedToast(ScreenShotShowLoginCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Toast.makeText(callback.clickListener.outer.getBaseContext(),"登录失败",Toast.LENGTH_SHORT).show();
    }

    final ScreenShotShowLoginCallback callback;
}
