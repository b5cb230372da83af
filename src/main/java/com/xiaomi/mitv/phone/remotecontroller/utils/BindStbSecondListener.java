/*
 * Shared stateless callback for the second bind-set-top-box dialog. Accepting calls
 * StbBindDialogs.showLineupSelect, and declining does nothing, so one instance serves every such
 * dialog.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;

final class BindStbSecondListener implements PopupDialog.ResultCallback {

    private final static BindStbSecondListener INSTANCE = new BindStbSecondListener();

    private BindStbSecondListener(){}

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
