package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to MiTVRemoteControlFragment.sendVolumeUp; the clicked view is
 * ignored.
 */
final class MiTVVolumeUpClickRelay implements View.OnClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVVolumeUpClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVVolumeUpClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendVolumeUp();
    }
}
