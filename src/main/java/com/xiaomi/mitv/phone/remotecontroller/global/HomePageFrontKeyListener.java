/*
 * Sends key events from a view to the owning ControllerHomePage's handleFrontKey and reports back
 * whether the page consumed them.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.KeyEvent;
import android.view.View;

final class HomePageFrontKeyListener implements View.OnKeyListener {

    private final ControllerHomePage owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomePageFrontKeyListener(ControllerHomePage page) {
        owner = page;
    }

    public static View.OnKeyListener create(ControllerHomePage page) {
        return new HomePageFrontKeyListener(page);
    }

    private static View.OnKeyListener newInstance(ControllerHomePage page) {
        return new HomePageFrontKeyListener(page);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // A true result stops the event from being handled further by the view; both down and up
        // events arrive here.
        return owner.handleFrontKey(keyCode, event);
    }
}
