package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.view.View;

/**
 * Sends group long clicks to onContentLongClick; its return value decides whether the long click is
 * consumed.
 */
final class ContentLongClickHandler implements View.OnLongClickListener {
    private final RoomiesAdapter adapter;

    private ContentLongClickHandler(RoomiesAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnLongClickListener create(RoomiesAdapter adapter) {
        return new ContentLongClickHandler(adapter);
    }

    @Override
    public final boolean onLongClick(View view) {
        return adapter.onContentLongClick(view);
    }
}
