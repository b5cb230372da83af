/*
 * Turns a click on any view into a call to openAddDevicePage on the owning
 * ControllerHomePageV53Bak.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53AddDevicePageClickListener implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53AddDevicePageClickListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    /**
     * Each call returns a new listener bound to the given page, so listeners are not shared
     * between pages.
     */
    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53AddDevicePageClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53AddDevicePageClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // This calls openAddDevicePage; HomeV53AddDeviceClickListener calls openAddDevice, a different page
        // method, so keep the two distinct.
        owner.openAddDevicePage();
    }
}
