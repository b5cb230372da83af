package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.view.View;

/**
 * Sends item long clicks to onKeyLongClick; its return value decides whether the long click is
 * consumed.
 */
final class KeyLongClickHandler implements View.OnLongClickListener {
    private final RoomiesAdapter adapter;

    private KeyLongClickHandler(RoomiesAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnLongClickListener create(RoomiesAdapter adapter) {
        return new KeyLongClickHandler(adapter);
    }

    @Override
    public final boolean onLongClick(View view) {
        return adapter.onKeyLongClick(view);
    }
}
