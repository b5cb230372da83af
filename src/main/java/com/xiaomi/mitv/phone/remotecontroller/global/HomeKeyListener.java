/*
 * Passes each key event from the view it is set on to HomeActivity.onPopupKey and returns that
 * method's result as whether the event was consumed; instances come only from create.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.KeyEvent;
import android.view.View;

final class HomeKeyListener implements View.OnKeyListener {
    private final HomeActivity activity;

    private HomeKeyListener(HomeActivity activity) {
        this.activity = activity;
    }

    public static View.OnKeyListener create(HomeActivity activity) {
        return new HomeKeyListener(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return this.activity.onPopupKey(keyCode, event);
    }
}
