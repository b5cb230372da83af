package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageClickListenerOne implements View.OnClickListener {

    private final ControllerHomePage owner;

    HomePageClickListenerOne(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageClickListenerOne(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageClickListenerOne(page);
    }

    @Override
    public final void onClick(View v) {
        // Every click goes straight to the page, whichever view was tapped; the clicked view
        // itself is never passed along.
        owner.showDeleteView();
    }
}
