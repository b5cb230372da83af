/*
 * Click listener bound to one EpgDetailInfoFragment; every click, whichever view fired it, calls
 * the fragment's static toggle method with that fragment. Instances come from create, since the
 * constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private final EpgDetailInfoFragment fragment;

    private ToggleClickListener(EpgDetailInfoFragment epgDetailInfoFragment) {
        this.fragment = epgDetailInfoFragment;
    }

    public static View.OnClickListener create(EpgDetailInfoFragment epgDetailInfoFragment) {
        return new ToggleClickListener(epgDetailInfoFragment);
    }

    private static View.OnClickListener createPrivate(EpgDetailInfoFragment epgDetailInfoFragment) {
        return new ToggleClickListener(epgDetailInfoFragment);
    }

    @Override
    public final void onClick(View view) {
        EpgDetailInfoFragment.toggle(this.fragment);
    }
}
