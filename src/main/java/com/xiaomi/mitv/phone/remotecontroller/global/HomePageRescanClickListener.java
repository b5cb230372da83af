/*
 * Turns a click on any view into a call to the owning ControllerHomePage's rescanDevices.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageRescanClickListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    /**
     * Package-private, so this constructor is the entry point from outside, because both static
     * factories are private.
     */
    HomePageRescanClickListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageRescanClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageRescanClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // Each click starts a separate rescan call; repeated taps are not filtered here.
        owner.rescanDevices();
    }
}
