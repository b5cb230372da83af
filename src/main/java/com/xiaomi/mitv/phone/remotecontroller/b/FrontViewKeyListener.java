/*
 * Turns key events delivered to a view into calls on the fragment's onFrontViewKey, passing the
 * key code and event through unchanged and returning its answer as the handled flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

import android.view.KeyEvent;
import android.view.View;

final class FrontViewKeyListener implements View.OnKeyListener {
    private final ControllerFragment outer;

    private FrontViewKeyListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    /**
     * Only way for other classes to build one, since the constructor is private.
     */
    public static View.OnKeyListener create(ControllerFragment controllerFragment) {
        return new FrontViewKeyListener(controllerFragment);
    }

    private static View.OnKeyListener newInstance(ControllerFragment controllerFragment) {
        return new FrontViewKeyListener(controllerFragment);
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Fires for both key down and key up; a true result marks the event handled and stops
        // further dispatch to other handlers.
        return this.outer.onFrontViewKey(keyCode, keyEvent);
    }
}
