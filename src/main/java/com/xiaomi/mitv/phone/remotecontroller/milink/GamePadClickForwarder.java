/*
 * Click listener that forwards every tap to MilinkControlPanel.onGamePadClick for the panel given
 * to create, the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.view.View;

final class GamePadClickForwarder implements View.OnClickListener {
    private final MilinkControlPanel mAirkanUi;

    private GamePadClickForwarder(MilinkControlPanel ui) {
        mAirkanUi = ui;
    }

    @Override
    public final void onClick(View v) {
        MilinkControlPanel.onGamePadClick(mAirkanUi);
    }

    public static View.OnClickListener create(MilinkControlPanel ui) {
        return new GamePadClickForwarder(ui);
    }
}
