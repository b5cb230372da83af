package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Long-click listener for RemoteControlFragment2.sendPowerLongPress. Its result tells the view whether
 * the long click was consumed.
 */
final class ZLongClickRelayTwo implements View.OnLongClickListener {
    private final RemoteControlFragment2 owner;

    private ZLongClickRelayTwo(RemoteControlFragment2 owner) {
        this.owner = owner;
    }

    public static View.OnLongClickListener create(RemoteControlFragment2 owner) {
        return new ZLongClickRelayTwo(owner);
    }

    @Override
    public final boolean onLongClick(View view) {
        return owner.sendPowerLongPress();
    }
}
