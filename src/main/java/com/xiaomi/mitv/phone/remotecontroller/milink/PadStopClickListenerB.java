/*
 * Click listener with the same behaviour as PadStopClickListener: each tap calls stop on the
 * captured MilinkControlPanel.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.view.View;

final class PadStopClickListenerB implements View.OnClickListener {
    private final MilinkControlPanel panel;

    private PadStopClickListenerB(MilinkControlPanel ui) {
        this.panel = ui;
    }

    @Override
    public final void onClick(View v) {
        panel.stop();
    }

    public static View.OnClickListener create(MilinkControlPanel ui) {
        return new PadStopClickListenerB(ui);
    }
}
