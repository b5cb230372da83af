package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that sends the menu key through its owner's remote; the clicked view is ignored.
 */
final class VOHRCMenuClickRelay implements View.OnClickListener {
    private final VOHRCActivityV5 owner;

    private VOHRCMenuClickRelay(VOHRCActivityV5 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(VOHRCActivityV5 owner) {
        return new VOHRCMenuClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.remoteDevice.sendKey("menu");
    }
}
