package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;

/**
 * Sends each key tapped on the extra key pad through the activity's remote.
 */
final class VOHRCKeyRelay implements ExtraKeyPad.OnExtraKeyClickListener {
    private final VOHRCActivityV5 owner;

    VOHRCKeyRelay(VOHRCActivityV5 owner) {
        this.owner = owner;
    }

    @Override
    public final void onKeyClick(String key) {
        owner.remoteDevice.sendKey(key);
    }
}
