/*
 * Key listener that passes each key event on the view, both down and up actions, to the activity's
 * handleBackDismiss.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.KeyEvent;
import android.view.View;

final class MiboxBaseKeyListener implements View.OnKeyListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseKeyListener(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnKeyListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseKeyListener(activity);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // True marks the key consumed and stops the view's default key handling; false lets it
        // continue.
        return activity.handleBackDismiss(keyCode, event);
    }
}
