/*
 * Binds a GridMediaBlockViewForSquare to one DisplayItem. Any click on a view carrying this
 * listener calls launchItem with that item, and the clicked view is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

final class SquareMediaBlockItemClickListener implements View.OnClickListener {
    /**
     * Each call returns a new listener, so every item keeps its own instance and reference.
     * createCopy is the only path to the private constructor.
     */
    public static View.OnClickListener create(GridMediaBlockViewForSquare blockView, DisplayItem item) {
        return createCopy(blockView, item);
    }

    private final GridMediaBlockViewForSquare blockView;
    private final DisplayItem item;

    private SquareMediaBlockItemClickListener(GridMediaBlockViewForSquare blockView, DisplayItem item) {
        this.blockView = blockView;
        this.item = item;
    }

    @Override
    final public void onClick(View v) {
        blockView.launchItem(item);
    }
    private static View.OnClickListener createCopy(GridMediaBlockViewForSquare blockView, DisplayItem item) {
        return new SquareMediaBlockItemClickListener(blockView, item);
    }
}
