/*
 * Stateless singleton callback for the EPG favorite bind dialog: accepting opens lineup selection
 * through StbBindDialogs, and declining does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;

final class EpgFavBindListener implements PopupDialog.ResultCallback {

    private final static EpgFavBindListener INSTANCE = new EpgFavBindListener();

    private EpgFavBindListener(){}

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
