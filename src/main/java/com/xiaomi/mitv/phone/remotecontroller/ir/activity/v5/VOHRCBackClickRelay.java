package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Click listener that sends the back key through its owner's remote; the clicked view is ignored.
 */
final class VOHRCBackClickRelay implements View.OnClickListener {
    private final VOHRCActivityV5 owner;

    private VOHRCBackClickRelay(VOHRCActivityV5 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(VOHRCActivityV5 owner) {
        return new VOHRCBackClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.remoteDevice.sendKey("back");
    }
}
