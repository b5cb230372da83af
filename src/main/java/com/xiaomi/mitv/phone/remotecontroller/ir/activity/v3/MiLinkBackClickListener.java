/*
 * Click listener holding a single activity reference set at construction. Its onClick ignores the
 * view and calls sendBackKey on that activity. The constructor is private, so instances come only
 * from the static factories.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Forwards every click to MiLinkRCIRActivityV3.sendBackKey for the bound activity. Which view was
 * clicked is ignored.
 */
final class MiLinkBackClickListener implements View.OnClickListener {

    /**
     * Assigned once, and kept as a strong reference for as long as the listener lives.
     */
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkBackClickListener(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        this.activity = miLinkRCIRActivityV3;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkBackClickListener(miLinkRCIRActivityV3);
    }

    private static View.OnClickListener of(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkBackClickListener(miLinkRCIRActivityV3);
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendBackKey();
    }
}
