/*
 * Stateless singleton callback for the bind-set-top-box dialog: a positive answer opens lineup
 * selection through StbBindDialogs.showLineupSelect, and a negative one does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;

final class BindStbListener implements PopupDialog.ResultCallback {

    private final static BindStbListener INSTANCE = new BindStbListener();

    private BindStbListener(){}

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
