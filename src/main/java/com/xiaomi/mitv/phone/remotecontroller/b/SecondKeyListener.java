package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.KeyEvent;
import android.view.View;

final class SecondKeyListener implements View.OnKeyListener {
    private final ControllerFragment outer;

    private SecondKeyListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    public static View.OnKeyListener create(ControllerFragment controllerFragment) {
        return new SecondKeyListener(controllerFragment);
    }

    private static View.OnKeyListener newInstance(ControllerFragment controllerFragment) {
        return new SecondKeyListener(controllerFragment);
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Called for both key down and key up, so onDeleteViewKey sees each action and must check
        // keyEvent itself if only one matters.
        return this.outer.onDeleteViewKey(i, keyEvent);
    }
}
