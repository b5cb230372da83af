package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

/**
 * Routes clicks to the holder it was created with. The clicked view is not passed on, so one
 * listener can serve several views of the same holder.
 */
final class GridMediaBlockHolderClickListener implements View.OnClickListener {
    public static View.OnClickListener create(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockView.GridMediaBlockViewHolder holder;

    private GridMediaBlockHolderClickListener(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        this.holder = holder;
    }

    @Override
    final public void onClick(View v) {
        GridMediaBlockView.GridMediaBlockViewHolder.access$4200(holder);
    }
    private static View.OnClickListener createCopy(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        return new GridMediaBlockHolderClickListener(holder);
    }
}
