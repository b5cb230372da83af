/*
 * Click handler that pairs one ExtraKeyAdapter with one callback object, both fixed when create is
 * called. On each click it passes the stored callback and the clicked view to the adapter's
 * onItemClick, so the adapter gets both from the one listener.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class ACRCKkvBoundClickListener implements View.OnClickListener {
    private final com.seldeno.app.data.Session.Event callback;
    private final ACRCActivityKKV52.ExtraKeyAdapter viewHolder;

    private ACRCKkvBoundClickListener(ACRCActivityKKV52.ExtraKeyAdapter viewHolder, com.seldeno.app.data.Session.Event callback) {
        this.viewHolder = viewHolder;
        this.callback = callback;
    }

    public static View.OnClickListener create(ACRCActivityKKV52.ExtraKeyAdapter viewHolder, com.seldeno.app.data.Session.Event callback) {
        return new ACRCKkvBoundClickListener(viewHolder, callback);
    }

    @Override
    public final void onClick(View view) {
        this.viewHolder.onItemClick(this.callback, view);
    }
}
