/*
 * Turns a click on any view into a call to the owning ControllerHomePage's performDelete.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageDeleteClickListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageDeleteClickListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageDeleteClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageDeleteClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is dropped; every click triggers the same delete call.
        owner.performDelete();
    }
}
