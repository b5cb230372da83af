package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * A true result from handlePopupKey consumes the event; false lets the view go on handling the key.
 */
final class BaseIRRCKeyListener implements View.OnKeyListener {
    private final BaseIRRCActivityV3 activity;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return this.activity.handlePopupKey(keyCode, event);
    }

    private BaseIRRCKeyListener(BaseIRRCActivityV3 activity) {
        this.activity = activity;
    }

    public static View.OnKeyListener create(BaseIRRCActivityV3 activity) {
        return new BaseIRRCKeyListener(activity);
    }

    private static View.OnKeyListener newInstance(BaseIRRCActivityV3 activity) {
        return new BaseIRRCKeyListener(activity);
    }
}
