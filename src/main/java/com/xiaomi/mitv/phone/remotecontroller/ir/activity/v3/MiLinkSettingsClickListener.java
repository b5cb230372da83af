/*
 * Click listener that keeps one activity reference and calls openSettings on it for each click;
 * because the constructor is private, outside code gets instances only from the create factory.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Forwards every click to MiLinkRCIRActivityV3.openSettings for the bound activity, whichever view
 * the listener is attached to.
 */
final class MiLinkSettingsClickListener implements View.OnClickListener {

    /**
     * Assigned once; the listener holds the activity strongly for as long as a view keeps the
     * listener.
     */
    private final MiLinkRCIRActivityV3 activity;

    private MiLinkSettingsClickListener(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        this.activity = miLinkRCIRActivityV3;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkSettingsClickListener(miLinkRCIRActivityV3);
    }

    private static View.OnClickListener of(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MiLinkSettingsClickListener(miLinkRCIRActivityV3);
    }

    @Override
    public final void onClick(View view) {
        this.activity.openSettings();
    }
}
