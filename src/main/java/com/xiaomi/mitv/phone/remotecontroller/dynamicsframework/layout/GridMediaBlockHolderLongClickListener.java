/*
 * Adapts a GridMediaBlockViewForSquare.MediaItemView to a long-click listener. The clicked view is
 * passed to the holder's onItemLongClick, and its boolean is returned unchanged, which tells
 * Android whether the long press was consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

final class GridMediaBlockHolderLongClickListener implements View.OnLongClickListener {
    /**
     * Each call returns a new listener, built through createCopy.
     */
    public static View.OnLongClickListener create(GridMediaBlockViewForSquare.MediaItemView holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockViewForSquare.MediaItemView holder;

    private GridMediaBlockHolderLongClickListener(GridMediaBlockViewForSquare.MediaItemView holder) {
        this.holder = holder;
    }

    @Override
    final public boolean onLongClick(View v) {
        return holder.onItemLongClick(v);
    }
    private static View.OnLongClickListener createCopy(GridMediaBlockViewForSquare.MediaItemView holder) {
        return new GridMediaBlockHolderLongClickListener(holder);
    }
}
