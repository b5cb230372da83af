package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomePageLoadListener implements View.OnClickListener {

    private final ControllerHomePage owner;

    HomePageLoadListener(ControllerHomePage page) {
        owner = page;
    }

    private static View.OnClickListener create(ControllerHomePage page) {
        return new HomePageLoadListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePage page) {
        return new HomePageLoadListener(page);
    }

    @Override
    public final void onClick(View v) {
        // A click only calls openShareList on the page; this class loads nothing itself and
        // ignores the view.
        owner.openShareList();
    }
}
