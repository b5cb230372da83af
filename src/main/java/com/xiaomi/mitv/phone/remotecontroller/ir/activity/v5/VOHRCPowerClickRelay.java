/*
 * Click listener that calls the activity's static togglePower with the owner and the text view
 * fixed at creation, rather than the view that was clicked.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;
import android.widget.TextView;

final class VOHRCPowerClickRelay implements View.OnClickListener {
    private final TextView view;

    private final VOHRCActivityV5 owner;

    private VOHRCPowerClickRelay(VOHRCActivityV5 owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }

    public static View.OnClickListener create(VOHRCActivityV5 owner, TextView view) {
        return new VOHRCPowerClickRelay(owner, view);
    }

    @Override
    public final void onClick(View view) {
        // The parameter shadows the field, so this.view is needed to pass the captured text view
        // instead of the clicked one.
        VOHRCActivityV5.togglePower(owner, this.view);
    }
}
