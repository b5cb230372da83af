/*
 * Turns a click on any view into a call to showDeleteView on the owning ControllerHomePageV53Bak.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeV53ShowDeleteClickListener implements View.OnClickListener {

    private final ControllerHomePageV53Bak owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private HomeV53ShowDeleteClickListener(ControllerHomePageV53Bak page) {
        owner = page;
    }

    public static View.OnClickListener create(ControllerHomePageV53Bak page) {
        return new HomeV53ShowDeleteClickListener(page);
    }

    private static View.OnClickListener newInstance(ControllerHomePageV53Bak page) {
        return new HomeV53ShowDeleteClickListener(page);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not passed on, so showDeleteView cannot tell which view fired.
        owner.showDeleteView();
    }
}
