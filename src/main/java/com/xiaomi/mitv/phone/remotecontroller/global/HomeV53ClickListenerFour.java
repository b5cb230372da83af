package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53ClickListenerFour implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    private HomeV53ClickListenerFour(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53ClickListenerFour(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53ClickListenerFour(page);
    }

    @Override
    public final void onClick(View v) {
        // This calls openAddDevicePage; listener Seven calls openAddDevice, a different page
        // method, so keep the two distinct.
        owner.openAddDevicePage();
    }
}
