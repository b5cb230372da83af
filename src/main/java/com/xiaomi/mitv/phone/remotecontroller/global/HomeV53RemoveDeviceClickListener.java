/*
 * Turns a click on any view into a call to removeDevice on the owning ControllerHomePageV53Bak.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53RemoveDeviceClickListener implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53RemoveDeviceClickListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53RemoveDeviceClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53RemoveDeviceClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // Every click calls removeDevice again; repeated taps are not guarded against here, and
        // the view is ignored.
        owner.removeDevice();
    }
}
