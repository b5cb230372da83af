package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

/**
 * Binds one adapter to one callback, so each bound view gets its own listener instance.
 */
final class ACRCKkvBoundClickListener implements View.OnClickListener {
    private final com.c.a.a.u.a_2 callback;
    private final ACRCActivityKKV52.ExtraKeyAdapter viewHolder;

    private ACRCKkvBoundClickListener(ACRCActivityKKV52.ExtraKeyAdapter viewHolder, com.c.a.a.u.a_2 callback) {
        this.viewHolder = viewHolder;
        this.callback = callback;
    }

    public static View.OnClickListener create(ACRCActivityKKV52.ExtraKeyAdapter viewHolder, com.c.a.a.u.a_2 callback) {
        return new ACRCKkvBoundClickListener(viewHolder, callback);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is handed on together with the adapter and callback captured at
        // creation.
        ACRCActivityKKV52.ExtraKeyAdapter.access$4000(this.viewHolder, this.callback, view);
    }
}
