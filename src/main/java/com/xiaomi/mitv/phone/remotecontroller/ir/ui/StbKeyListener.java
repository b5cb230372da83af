/*
 * Installed on the focusable root view of StbSelectPopup. The delegate's result is returned
 * unchanged, so a back key down and every other key stay unconsumed and pass on, while a back key
 * up closes the popup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that delegates to StbSelectPopup.closeOnBackKeyUp, so only a released back key is
 * consumed.
 */
final class StbKeyListener implements View.OnKeyListener {
    private final StbSelectPopup popup;

    private StbKeyListener(StbSelectPopup stbSelectPopup) {
        this.popup = stbSelectPopup;
    }

    public static View.OnKeyListener create(StbSelectPopup stbSelectPopup) {
        return new StbKeyListener(stbSelectPopup);
    }

    private static View.OnKeyListener newInstance(StbSelectPopup stbSelectPopup) {
        return new StbKeyListener(stbSelectPopup);
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        return StbSelectPopup.closeOnBackKeyUp(this.popup, i, keyEvent);
    }
}
