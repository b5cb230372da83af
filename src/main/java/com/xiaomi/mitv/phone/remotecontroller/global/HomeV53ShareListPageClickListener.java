/*
 * Turns a click on any view into a call to openShareListPage on the owning
 * ControllerHomePageV53Bak.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53ShareListPageClickListener implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53ShareListPageClickListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53ShareListPageClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53ShareListPageClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The page method called here is separate from openShareList, which
        // HomeV53ShareListClickListener calls.
        owner.openShareListPage();
    }
}
