package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to MiTVRemoteControlFragment.sendBack; the clicked view is
 * ignored.
 */
final class MiTVBackClickRelay implements View.OnClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVBackClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVBackClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendBack();
    }
}
