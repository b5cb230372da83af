package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that forwards every click to RemoteControlFragment2.sendBack; the clicked view is
 * ignored.
 */
final class ZClickRelaySix implements View.OnClickListener {
    private final RemoteControlFragment2 owner;

    private ZClickRelaySix(RemoteControlFragment2 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(RemoteControlFragment2 owner) {
        return new ZClickRelaySix(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.sendBack();
    }
}
