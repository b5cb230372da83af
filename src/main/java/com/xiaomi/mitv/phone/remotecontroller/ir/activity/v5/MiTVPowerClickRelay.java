package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to MiTVRemoteControlFragment.sendPower for its owner; the
 * clicked view is ignored.
 */
final class MiTVPowerClickRelay implements View.OnClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVPowerClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVPowerClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendPower();
    }
}
