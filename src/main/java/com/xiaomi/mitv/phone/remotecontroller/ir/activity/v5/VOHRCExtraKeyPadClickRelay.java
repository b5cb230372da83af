/*
 * Click listener, obtained through the static factory because the constructor is private, that
 * asks the owning activity to show its extra key pad; the clicked view is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class VOHRCExtraKeyPadClickRelay implements View.OnClickListener {
    private final VOHRCActivityV5 owner;

    private VOHRCExtraKeyPadClickRelay(VOHRCActivityV5 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(VOHRCActivityV5 owner) {
        return new VOHRCExtraKeyPadClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.showExtraKeyPad();
    }
}
