package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Long-click listener that delegates to MiLinkRCIRActivityV3.sendHomeLongPress. The returned boolean
 * decides whether Android treats the long click as consumed.
 */
final class MiLinkHomeLongClickListener implements View.OnLongClickListener {

    private final MiLinkRCIRActivityV3 activity;

    private MiLinkHomeLongClickListener(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        this.activity = miLinkRCIRActivityV3;
    }

    public static View.OnLongClickListener create(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkHomeLongClickListener(miLinkRCIRActivityV3);
    }

    private static View.OnLongClickListener of(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkHomeLongClickListener(miLinkRCIRActivityV3);
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.activity.sendHomeLongPress();
    }
}
