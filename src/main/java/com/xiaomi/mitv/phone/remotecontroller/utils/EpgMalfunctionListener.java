/*
 * Single shared callback for the EPG malfunction dialog built by StbBindDialogs. A true result
 * opens the lineup selection screen, and a false result is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;

final class EpgMalfunctionListener implements PopupDialog.ResultCallback {

    private final static EpgMalfunctionListener INSTANCE = new EpgMalfunctionListener();

    private EpgMalfunctionListener(){}

    public static PopupDialog.ResultCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onResult(boolean result) {
        if (result) {
            StbBindDialogs.showLineupSelect();
        }
    }
}
