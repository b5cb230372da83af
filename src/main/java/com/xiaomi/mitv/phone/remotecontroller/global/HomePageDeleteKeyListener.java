/*
 * Sends key events from a view to the owning ControllerHomePage's handleDeleteKey and reports back
 * whether the page consumed them.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.KeyEvent;
import android.view.View;

final class HomePageDeleteKeyListener implements View.OnKeyListener {

    private final ControllerHomePage owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomePageDeleteKeyListener(ControllerHomePage page) {
        owner = page;
    }

    public static View.OnKeyListener create(ControllerHomePage page) {
        return new HomePageDeleteKeyListener(page);
    }

    private static View.OnKeyListener newInstance(ControllerHomePage page) {
        return new HomePageDeleteKeyListener(page);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Android calls this for both key-down and key-up, so the raw event is passed on for the
        // page to read its action.
        return owner.handleDeleteKey(keyCode, event);
    }
}
