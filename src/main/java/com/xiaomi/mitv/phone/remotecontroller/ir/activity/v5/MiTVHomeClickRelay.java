package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to MiTVRemoteControlFragment.sendHome for its owner; the
 * clicked view is ignored.
 */
final class MiTVHomeClickRelay implements View.OnClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVHomeClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVHomeClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendHome();
    }
}
