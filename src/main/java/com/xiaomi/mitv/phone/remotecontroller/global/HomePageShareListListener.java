/*
 * Turns a click on any view into a call to the owning ControllerHomePage's openShareList.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageShareListListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageShareListListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageShareListListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageShareListListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The view is dropped, unlike the menu variant, which calls openShareListFromMenu.
        owner.openShareList();
    }
}
