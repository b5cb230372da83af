/*
 * Turns a click on any view into a call to openEditFromMenu on the owning
 * ControllerHomePageV53Bak.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53EditMenuClickListener implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53EditMenuClickListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53EditMenuClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53EditMenuClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not passed on, so the page cannot tell which item fired.
        owner.openEditFromMenu();
    }
}
