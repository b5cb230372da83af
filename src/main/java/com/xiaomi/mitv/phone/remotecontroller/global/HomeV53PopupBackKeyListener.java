/*
 * Sends key events from a view to dismissPopupOnBack on the owning ControllerHomePageV53Bak and
 * returns whether they were consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.KeyEvent;
import android.view.View;

final class HomeV53PopupBackKeyListener implements View.OnKeyListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53PopupBackKeyListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnKeyListener create(ControllerHomePageV53Bak page) {
        return new HomeV53PopupBackKeyListener(page);
    }

    private static View.OnKeyListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53PopupBackKeyListener(page);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // This listener does no filtering by key code itself; both down and up events of every key
        // are passed on, and a true result consumes the event.
        return owner.dismissPopupOnBack(keyCode, event);
    }
}
