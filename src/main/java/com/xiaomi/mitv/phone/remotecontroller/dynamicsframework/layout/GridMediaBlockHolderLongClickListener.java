package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

/**
 * Unlike the click listener, this passes the pressed view on. Returning true consumes the long
 * press, so no click follows it.
 */
final class GridMediaBlockHolderLongClickListener implements View.OnLongClickListener {
    public static View.OnLongClickListener create(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockView.GridMediaBlockViewHolder holder;

    private GridMediaBlockHolderLongClickListener(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        this.holder = holder;
    }

    @Override
    final public boolean onLongClick(View v) {
        return GridMediaBlockView.GridMediaBlockViewHolder.access$4100(holder, v);
    }
    private static View.OnLongClickListener createCopy(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        return new GridMediaBlockHolderLongClickListener(holder);
    }
}
