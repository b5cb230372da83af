package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.view.View;

final class PadClickForwarderB implements View.OnClickListener {
    private final MilinkControlPanel mAirkanUi;

    private PadClickForwarderB(MilinkControlPanel ui) {
        mAirkanUi = ui;
    }

    @Override
    public final void onClick(View v) {
        MilinkControlPanel.onPadClickB(mAirkanUi);
    }

    public static View.OnClickListener create(MilinkControlPanel ui) {
        return new PadClickForwarderB(ui);
    }
}
