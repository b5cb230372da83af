/*
 * Turns a click on any view into a call to the owning ControllerHomePage's openShareListFromMenu.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageShareMenuClickListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageShareMenuClickListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageShareMenuClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageShareMenuClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The page method called here is separate from openShareList, which
        // HomePageShareListListener calls.
        owner.openShareListFromMenu();
    }
}
