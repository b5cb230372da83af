package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53ClickListenerThree implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    private HomeV53ClickListenerThree(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53ClickListenerThree(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53ClickListenerThree(page);
    }

    @Override
    public final void onClick(View v) {
        // A click reaches openShareList with no argument, so the tapped view and its state are not
        // available to the page.
        owner.openShareList();
    }
}
