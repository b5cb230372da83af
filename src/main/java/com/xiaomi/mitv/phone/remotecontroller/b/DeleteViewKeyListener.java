package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.KeyEvent;
import android.view.View;

final class DeleteViewKeyListener implements View.OnKeyListener {
    private final ControllerFragment outer;

    private DeleteViewKeyListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    public static View.OnKeyListener create(ControllerFragment controllerFragment) {
        return new DeleteViewKeyListener(controllerFragment);
    }

    private static View.OnKeyListener newInstance(ControllerFragment controllerFragment) {
        return new DeleteViewKeyListener(controllerFragment);
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Called for both key down and key up, so onDeleteViewKey sees each action and must check
        // keyEvent itself if only one matters.
        return this.outer.onDeleteViewKey(keyCode, keyEvent);
    }
}
