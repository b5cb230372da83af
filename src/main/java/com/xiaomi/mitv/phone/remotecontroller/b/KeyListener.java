package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.KeyEvent;
import android.view.View;

final class KeyListener implements View.OnKeyListener {
    private final ControllerFragment outer;

    private KeyListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    public static View.OnKeyListener create(ControllerFragment controllerFragment) {
        return new KeyListener(controllerFragment);
    }

    private static View.OnKeyListener newInstance(ControllerFragment controllerFragment) {
        return new KeyListener(controllerFragment);
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // The boolean goes back to the view unchanged: true consumes the key event and false lets
        // it propagate. The view argument is dropped.
        return this.outer.onFrontViewKey(i, keyEvent);
    }
}
