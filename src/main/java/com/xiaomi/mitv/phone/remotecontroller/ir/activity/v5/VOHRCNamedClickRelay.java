/*
 * Click listener bound to one key name at creation; every click sends that same key through the
 * owner's remote device, so a single class can back any button that maps to one fixed key.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class VOHRCNamedClickRelay implements View.OnClickListener {
    private final String key;

    private final VOHRCActivityV5 owner;

    private VOHRCNamedClickRelay(VOHRCActivityV5 owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static View.OnClickListener create(VOHRCActivityV5 owner, String key) {
        return new VOHRCNamedClickRelay(owner, key);
    }

    @Override
    public final void onClick(View view) {
        owner.remoteDevice.sendKey(key);
    }
}
