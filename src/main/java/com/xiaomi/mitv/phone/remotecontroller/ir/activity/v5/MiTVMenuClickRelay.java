package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to MiTVRemoteControlFragment.sendMenu for its owner; the
 * clicked view is ignored.
 */
final class MiTVMenuClickRelay implements View.OnClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVMenuClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVMenuClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendMenu();
    }
}
