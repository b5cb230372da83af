package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to MiTVRemoteControlFragment.sendVolumeDown; the clicked view is
 * ignored.
 */
final class MiTVVolumeDownClickRelay implements View.OnClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVVolumeDownClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVVolumeDownClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendVolumeDown();
    }
}
