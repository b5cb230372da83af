/*
 * Forwards each key picked on the popup extra-key pad to the activity's remote device, reading
 * remoteDevice at click time rather than at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;

final class BaseSimpleExtraKeyListener implements ExtraKeyPad.OnExtraKeyClickListener {
    final BaseSimpleIRActivity activity;

    BaseSimpleExtraKeyListener(BaseSimpleIRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeyClick(String key) {
        this.activity.remoteDevice.sendKey(key);
    }
}
