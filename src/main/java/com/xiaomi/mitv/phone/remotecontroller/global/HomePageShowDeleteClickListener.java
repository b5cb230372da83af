/*
 * Turns a click on any view into a call to the owning ControllerHomePage's showDeleteView.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageShowDeleteClickListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageShowDeleteClickListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageShowDeleteClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageShowDeleteClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not passed on, so showDeleteView cannot tell which view fired.
        owner.showDeleteView();
    }
}
