/*
 * Turns a click on any view into a call to the owning ControllerHomePage's onAddDeviceAction.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageAddDeviceClickListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageAddDeviceClickListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageAddDeviceClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageAddDeviceClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not passed on, so the page cannot tell which view fired.
        owner.onAddDeviceAction();
    }
}
