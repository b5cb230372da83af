/*
 * Turns a click on any view into a call to openAddDevice on the owning ControllerHomePageV53Bak.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53AddDeviceClickListener implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53AddDeviceClickListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    /**
     * Each call returns a new listener bound to the given page, so listeners are not shared
     * between pages.
     */
    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53AddDeviceClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53AddDeviceClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // This differs from HomeV53AddDevicePageClickListener only in its target method: it calls openAddDevice rather than
        // openAddDevicePage.
        owner.openAddDevice();
    }
}
