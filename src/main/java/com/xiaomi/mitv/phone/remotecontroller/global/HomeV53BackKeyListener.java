/*
 * Sends key events from a view to the owning ControllerHomePageV53Bak's handleBackKey and reports
 * back whether they were consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.KeyEvent;
import android.view.View;

final class HomeV53BackKeyListener implements View.OnKeyListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53BackKeyListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnKeyListener create(ControllerHomePageV53Bak page) {
        return new HomeV53BackKeyListener(page);
    }

    private static View.OnKeyListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53BackKeyListener(page);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // This listener does no filtering by key code itself; every key event, down or up, is
        // passed on.
        return owner.handleBackKey(keyCode, event);
    }
}
