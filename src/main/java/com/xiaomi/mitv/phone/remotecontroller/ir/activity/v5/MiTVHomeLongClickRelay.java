package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Long-click listener for MiTVRemoteControlFragment.sendHomeLongPress. Its result tells the view whether
 * the long click was consumed.
 */
final class MiTVHomeLongClickRelay implements View.OnLongClickListener {
    private final MiTVRemoteControlFragment owner;

    private MiTVHomeLongClickRelay(MiTVRemoteControlFragment owner) {
        this.owner = owner;
    }

    public static View.OnLongClickListener create(MiTVRemoteControlFragment owner) {
        return new MiTVHomeLongClickRelay(owner);
    }

    @Override
    public final boolean onLongClick(View view) {
        return owner.sendHomeLongPress();
    }
}
