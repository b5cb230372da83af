package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Long-click listener whose result comes from MiLinkRCIRActivityV3.sendPowerLongPress. Returning true
 * marks the long click as consumed, so no click follows it.
 */
final class MiLinkPowerLongClickListener implements View.OnLongClickListener {

    private final MiLinkRCIRActivityV3 activity;

    private MiLinkPowerLongClickListener(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        this.activity = miLinkRCIRActivityV3;
    }

    public static View.OnLongClickListener create(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkPowerLongClickListener(miLinkRCIRActivityV3);
    }

    private static View.OnLongClickListener of(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkPowerLongClickListener(miLinkRCIRActivityV3);
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.activity.sendPowerLongPress();
    }
}
