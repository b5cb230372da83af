/*
 * Adapts a GridMediaBlockViewForSquare.MediaItemView to a long-click listener. The clicked view
 * goes to the holder's onItemLongClick, and its result is returned as is, telling Android whether
 * the long press was consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

final class SquareMediaBlockHolderLongClickListener implements View.OnLongClickListener {
    /**
     * Each call builds a new listener, since createCopy is the only caller of the private
     * constructor.
     */
    public static View.OnLongClickListener create(GridMediaBlockViewForSquare.MediaItemView holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockViewForSquare.MediaItemView holder;

    private SquareMediaBlockHolderLongClickListener(GridMediaBlockViewForSquare.MediaItemView holder) {
        this.holder = holder;
    }

    @Override
    final public boolean onLongClick(View v) {
        return holder.onItemLongClick(v);
    }
    private static View.OnLongClickListener createCopy(GridMediaBlockViewForSquare.MediaItemView holder) {
        return new SquareMediaBlockHolderLongClickListener(holder);
    }
}
