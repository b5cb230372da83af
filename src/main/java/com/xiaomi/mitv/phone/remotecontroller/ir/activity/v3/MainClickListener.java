package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.view.View;

/**
 * Forwards every click to MiLinkRCIRActivityV3.sendSettingsKey for the bound activity. Which view was
 * clicked is ignored.
 */
final class MainClickListener implements View.OnClickListener {

    private final MiLinkRCIRActivityV3 activity;

    private MainClickListener(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        this.activity = miLinkRCIRActivityV3;
    }

    public static View.OnClickListener create(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MainClickListener(miLinkRCIRActivityV3);
    }

    private static View.OnClickListener of(MiLinkRCIRActivityV3 miLinkRCIRActivityV3) {
        return new MainClickListener(miLinkRCIRActivityV3);
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendSettingsKey();
    }
}
