/*
 * Turns a click on any view into a call to the owning ControllerHomePage's editDevice.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageEditDeviceClickListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageEditDeviceClickListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageEditDeviceClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageEditDeviceClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not passed on, so editDevice cannot tell which view fired.
        owner.editDevice();
    }
}
