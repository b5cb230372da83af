package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.view.View;

/**
 * Routes a row click to the adapter's onKeyClick, bound to a single adapter.
 */
final class KeyClickHandler implements View.OnClickListener {
    private final RoomiesAdapter adapter;

    private KeyClickHandler(RoomiesAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(RoomiesAdapter adapter) {
        return new KeyClickHandler(adapter);
    }

    @Override
    public final void onClick(View view) { adapter.onKeyClick(view); }
}
