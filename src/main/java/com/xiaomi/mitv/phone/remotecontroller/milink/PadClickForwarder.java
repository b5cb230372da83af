/*
 * Click listener that passes each tap to MilinkControlPanel.onPadClick with the captured panel.
 * Instances come from create, since the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.view.View;

final class PadClickForwarder implements View.OnClickListener {
    private final MilinkControlPanel p;

    private PadClickForwarder(MilinkControlPanel p) {
        this.p = p;
    }

    @Override
    public final void onClick(View v) {
        MilinkControlPanel.onPadClick(p);
    }

    public static View.OnClickListener create(MilinkControlPanel p) {
        return new PadClickForwarder(p);
    }
}
