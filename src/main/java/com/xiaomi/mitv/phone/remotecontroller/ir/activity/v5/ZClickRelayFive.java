package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to RemoteControlFragment2.sendHome for its owner; the
 * clicked view is ignored.
 */
final class ZClickRelayFive implements View.OnClickListener {
    private final RemoteControlFragment2 owner;

    private ZClickRelayFive(RemoteControlFragment2 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(RemoteControlFragment2 owner) {
        return new ZClickRelayFive(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendHome();
    }
}
